/*
 * Three alcohol control modes whose display title and description come from Android string
 * resources. loadTexts must run before toString or getDescriptions. Until it does, toString
 * returns null and the array holds nulls. The texts sit on the shared enum constants, so any later
 * loadTexts call overwrites them for the whole process.
 */
package ru.obvonex.tabletpos.engine.egais;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum AlcoholControlType {
    USE_UTM, NOT_USE_UTM, NO_CONTROL;

    private String title;
    private String description;

    public static void loadTexts(Resources res) {
        USE_UTM.setTexts(
                res.getString(R.string.alcohol_control_type_e_use_utm),
                res.getString(R.string.alcohol_control_type_e_additional_use_utm));

        NOT_USE_UTM.setTexts(
                res.getString(R.string.alcohol_control_type_e_not_use_utm),
                res.getString(R.string.alcohol_control_type_e_additional_not_use_utm));

        NO_CONTROL.setTexts(
                res.getString(R.string.alcohol_control_type_e_no_control),
                res.getString(R.string.alcohol_control_type_e_additional_no_control));
    }

    public static String[] getDescriptions() {
        AlcoholControlType[] values = AlcoholControlType.values();
        // Entries follow values() order, which is declaration order, so index i matches the
        // constant whose ordinal is i.
        String[] descr_arr = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            descr_arr[i] = values[i].description;
        }
        return descr_arr;
    }

    @Override
    public String toString() {
        return title;
    }

    private void setTexts(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
