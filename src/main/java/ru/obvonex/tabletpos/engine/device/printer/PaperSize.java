/*
 * Enumerates price-printer paper sizes whose display text comes from Android string resources;
 * loadLabels must run first, or toString and getLabel return null.
 */
package ru.obvonex.tabletpos.engine.device.printer;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum PaperSize {
    SMALL, LARGE;

    private String label;

    public static void loadLabels(Resources resources) {
        SMALL.setLabel(resources.getString(R.string.price_printer_paper_small));
        LARGE.setLabel(resources.getString(R.string.price_printer_paper_large));
    }

    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
