/*
 * Three rounding modes, each with display text that loadTexts fills from Resources. Until that
 * call, getText and toString return null.
 */
package ru.obvonex.tabletpos.engine.catalog;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum RoundType {
    ROUND_HALF_UP, ROUND_UP, ROUND_DOWN;

    private String text;

    /**
     * Enum constants are shared process-wide, so one call after the Resources are available sets
     * the texts for every user of the enum.
     */
    public static void loadTexts(Resources resources) {
        ROUND_HALF_UP.setText(resources.getString(R.string.round_type_e_half_up_text));
        ROUND_UP.setText(resources.getString(R.string.round_type_e_up_text));
        ROUND_DOWN.setText(resources.getString(R.string.round_type_e_down_text));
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

}
