/*
 * Lists the exchange systems ASTU, MS and YCLIENTS and gives each a localized label. loadLabels
 * sets all three labels from string resources, and until it runs getLabel and toString return
 * null. The labels sit on the shared enum constants, so the most recent call applies everywhere.
 */
package ru.obvonex.tabletpos.engine.channel;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Типы систем сихронизации
 */
public enum ExchangeSystemType {

    ASTU, MS, YCLIENTS;

    private String label;

    /**
     * Установить локализованные метки для всех значений.
     */
    public static void loadLabels(Resources res) {
        ASTU.setLabel(res.getString(R.string.exchange_system_type_e_astu));
        MS.setLabel(res.getString(R.string.exchange_system_type_e_ms));
        YCLIENTS.setLabel(res.getString(R.string.exchange_system_type_e_yclients));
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
