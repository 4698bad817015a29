/*
 * Three log severities, each with a localized text that loadLabels fills from string resources.
 * toString returns that label directly, so it is null until loadLabels has run. Unlike the other
 * label enums, this one has no public getter for the label.
 */
package ru.obvonex.tabletpos.engine.common.log;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Уровень записи в логе.
 */
public enum LogLevel {

    INFO, WARNING, ERROR;

    private String label;

    /**
     * Установить локализованные метки для всех уровней.
     */
    public static void loadLabels(Resources res) {
        INFO.setLabel(res.getString(R.string.log_level_e_info_text));
        WARNING.setLabel(res.getString(R.string.log_level_e_warning_text));
        ERROR.setLabel(res.getString(R.string.log_level_e_error_text));
    }

    @Override
    public String toString() {
        return label;
    }


    private void setLabel(String label) {
        this.label = label;
    }
}
