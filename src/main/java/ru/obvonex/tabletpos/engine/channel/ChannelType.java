/*
 * Lists the kinds of export channel and gives each one a localized label. Call loadLabels with the
 * app resources before using toString or getLabel, because the label stays null until then.
 */
package ru.obvonex.tabletpos.engine.channel;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Типы каналов выгрузки данных.
 */
public enum ChannelType {

    FILE_SYSTEM;

    private String label;

    /**
     * Установить локализованные метки для всех значений типов.
     */
    public static void loadLabels(Resources res) {
        FILE_SYSTEM.setLabel(res.getString(R.string.channel_type_e_file_system));
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
