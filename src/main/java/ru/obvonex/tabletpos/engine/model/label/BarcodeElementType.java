/*
 * Enum of the element kinds of a barcode template, each with a display name and a symbol that
 * loadLocalizedTexts reads from Android string resources. Both values are per-constant state
 * shared by the whole process, and both stay null until loadLocalizedTexts has run. Before that
 * call, getName and toString return null and fromSymbol throws a NullPointerException. fromSymbol
 * turns a symbol back into its constant, and Transaction.toString repeats a constant's symbol to
 * build a pattern.
 */
package ru.obvonex.tabletpos.engine.model.label;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Элементы шаблона штрихкода: код, штрихкод, цена, сумма, количество, неиспользуемый
 */
public enum BarcodeElementType {
    CODE,
    BARCODE,
    PRICE,
    SUM,
    QUANTITY,
    UNUSED;


    /**
     * Written only by the private setters from loadLocalizedTexts, so calling it again (for
     * example after a locale change) replaces the values for every constant.
     */
    private String name;
    private String symbol;


    /**
     * Инициализация названий и символов элементов шаблона из локализации
     */
    public static void loadLocalizedTexts(Resources resources) {
        CODE.setName(resources.getString(R.string.barcode_template_element_name_code));
        PRICE.setName(resources.getString(R.string.barcode_template_element_name_price));
        QUANTITY.setName(resources.getString(R.string.barcode_template_element_name_quantity));
        BARCODE.setName(resources.getString(R.string.barcode_template_element_name_barcode));
        SUM.setName(resources.getString(R.string.barcode_template_element_name_sum));
        UNUSED.setName(resources.getString(R.string.barcode_template_element_name_unused));
        CODE.setSymbol(resources.getString(R.string.barcode_template_element_symbol_code));
        PRICE.setSymbol(resources.getString(R.string.barcode_template_element_symbol_price));
        QUANTITY.setSymbol(resources.getString(R.string.barcode_template_element_symbol_quantity));
        BARCODE.setSymbol(resources.getString(R.string.barcode_template_element_symbol_barcode));
        SUM.setSymbol(resources.getString(R.string.barcode_template_element_symbol_sum));
        UNUSED.setSymbol(resources.getString(R.string.barcode_template_element_symbol_unused));
    }

    /**
     * Scans the constants in declaration order and returns the first whose symbol equals the
     * argument. It returns null when nothing matches, including for a null argument. If two
     * resources hold the same symbol, the earlier constant wins, so CODE is chosen over BARCODE.
     */
    public static BarcodeElementType fromSymbol(String symbol) {
        BarcodeElementType result = null;

        for (BarcodeElementType barcodeElementType : values())
            if (barcodeElementType.getSymbol().equals(symbol)) {
                result = barcodeElementType;
                break;
            }

        return result;
    }


    @Override
    public String toString(){
        return getName();
    }

    public String getName() { return name; }

    private void setName(String value) {
        name = value;
    }

    public String getSymbol() { return symbol; }

    private void setSymbol(String value) {
        symbol = value;
    }
 
}
