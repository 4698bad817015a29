/*
 * Maps the four AlcoholKind values to and from the Cyrillic labels used in product XML, with
 * parsing falling back to AP.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.NoWhenBranchMatchedException;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;

public final class ProductTypeCodec {

    public static final ProductTypeCodec instance = new ProductTypeCodec();

    private ProductTypeCodec() {
    }

    @NotNull
    public final AlcoholKind parseProductType(@Nullable String str) {
        AlcoholKind result = AlcoholKind.AP;
        if (str != null) {
            Locale locale = Locale.US;
            str = str.toUpperCase(locale);
            if (str.equals("АП".toUpperCase(locale))) {
                result = AlcoholKind.AP;
            } else if (str.equals("ССП".toUpperCase(locale))) {
                result = AlcoholKind.SSP;
            } else if (str.equals("ССНП".toUpperCase(locale))) {
                result = AlcoholKind.SSNP;
            } else if (str.equals("Спирт".toUpperCase(locale))) {
                result = AlcoholKind.SPIRT;
            }
        }
        return result;
    }

    /**
     * Each AlcoholKind gets one label, the same one parseProductType accepts, so formatting and
     * then parsing returns the original value.
     */
    public final String formatProductType(@NotNull AlcoholKind type) {
        String str;
        switch (type) {
            case AP:
                str = "АП";
                break;
            case SSP:
                str = "ССП";
                break;
            case SSNP:
                str = "ССНП";
                break;
            case SPIRT:
                str = "Спирт";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }
}
