/*
 * Converts between WayBillDirection and its four text codes in both directions. toCode emits only
 * codes that parseType recognises, so a direction turned into text and back comes out unchanged.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;

public final class WayBillTypeMapper {

    public static final WayBillTypeMapper INSTANCE = new WayBillTypeMapper();

    private WayBillTypeMapper() {
    }

    // Case-insensitive match; unknown values fall back to INVOICE_FROM_ME
    public final WayBillDirection parseType(java.lang.String value) {
        // Both sides are upper-cased with Locale.US, so the comparison does not depend on the
        // device locale. For example, "wbreturntome" becomes "WBRETURNTOME" and matches
        // RETURN_TO_ME. A null value throws NullPointerException here.
        String upperValue = value.toUpperCase(Locale.US);

        WayBillDirection direction;

        if (upperValue.equals("WBInvoiceFromMe".toUpperCase(Locale.US))) {
            direction = WayBillDirection.INVOICE_FROM_ME;
        } else {
            if (upperValue.equals("WBReturnToMe".toUpperCase(Locale.US))) {
                direction = WayBillDirection.RETURN_TO_ME;
            } else {
                if (upperValue.equals("WBInvoiceToMe".toUpperCase(Locale.US))) {
                    direction = WayBillDirection.INVOICE_TO_ME;
                } else {
                    if (upperValue.equals("WBReturnFromMe".toUpperCase(Locale.US))) {
                        direction = WayBillDirection.RETURN_FROM_ME;
                    } else {
                        direction = WayBillDirection.INVOICE_FROM_ME;
                    }
                }
            }
        }

        return direction;
    }

    /**
     * Each of the four directions maps to one code. A null type throws NullPointerException at the
     * switch, and the default branch is reached only by a constant outside these four.
     */
    public final java.lang.String toCode(WayBillDirection type) {
        String code;
        switch (type) {
            case INVOICE_FROM_ME:
                code = "WBInvoiceFromMe";
                break;
            case RETURN_TO_ME:
                code = "WBReturnToMe";
                break;
            case INVOICE_TO_ME:
                code = "WBInvoiceToMe";
                break;
            case RETURN_FROM_ME:
                code = "WBReturnFromMe";
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return code;
    }
}
