/*
 * Two decimal separators for exchange output. Each constant keeps its separator character in value
 * and a display label in text. Labels come from Android resources through loadTexts. Until that
 * method has run, getText and toString return null.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum DecimalSeparator {
    COMMA(","),
    DOT(".")
    ;

    private String value;
    private String text;

    DecimalSeparator(String wsValue) {
        value = wsValue;
    }

    public static void loadTexts(Resources resources) {
        COMMA.setText(resources.getString(R.string.decimal_format_e_comma_text));
        DOT.setText(resources.getString(R.string.decimal_format_e_dot_text));
    }

    @Override
    public String toString() {
        return getText();
    }

    public String getText() {
        return text;
    }

    private void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }
}
