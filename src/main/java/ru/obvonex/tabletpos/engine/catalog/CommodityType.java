/*
 * Three commodity kinds: normal, and alcohol with or without marking. Each carries a localized
 * label that stays null until loadLabels runs with the app's Resources. toString returns that
 * label.
 */
package ru.obvonex.tabletpos.engine.catalog;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum CommodityType {
    NORMAL, ALCOHOL_MARKED, ALCOHOL_NOT_MARKED;

    private String label;

    public static void loadLabels(Resources resources) {
        NORMAL.setLabel(resources.getString(R.string.commodity_type_e_normal));
        ALCOHOL_MARKED.setLabel(resources.getString(R.string.commodity_type_e_alcohol_marked));
        ALCOHOL_NOT_MARKED.setLabel(resources.getString(R.string.commodity_type_e_alcohol_not_marked));
    }

    @Override
    public String toString() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
