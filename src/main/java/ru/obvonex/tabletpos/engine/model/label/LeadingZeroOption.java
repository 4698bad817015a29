/*
 * Enum of three leading-zero handling options, whose titles loadTitles fills from string
 * resources. getTitle and toString return null until loadTitles has run. Transaction keeps one of
 * these constants in its paymentType field.
 */
package ru.obvonex.tabletpos.engine.model.label;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Опция обработки ведущих нулей
 */
public enum LeadingZeroOption {
    LEAVE,
    TRUNCATE,
    FIX;


    private String title;


    /**
     * Each call overwrites the titles, so a repeat call refreshes them after a configuration
     * change.
     */
    public static void loadTitles(Resources resources) {
        LEAVE.setTitle(     resources.getString(R.string.leading_zero_option_leave));
        TRUNCATE.setTitle(  resources.getString(R.string.leading_zero_option_truncate));
        FIX.setTitle(       resources.getString(R.string.leading_zero_option_fix));
    }


    @Override
    public String toString(){
        return getTitle();
    }

    public String getTitle() { return title; }

    private void setTitle(String value) {
        title = value;
    }

}
