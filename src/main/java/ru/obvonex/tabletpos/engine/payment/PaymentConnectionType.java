/*
 * Lists the ways a payment terminal can reach the network, each with a display label. Labels stay
 * null until loadLabels is called with app resources, and toString returns the label, so any
 * earlier call yields null.
 */
package ru.obvonex.tabletpos.engine.payment;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Возможные типы подключения для терминалов.
 */
public enum PaymentConnectionType {
    /** Соединение модемное. */
    MODEM,

    /** Соединение через телефон. */
    PHONE;

    public static void loadLabels(Resources resources) {
        MODEM.setLabel(resources.getString(R.string.internet_connection_type_e_modem));
        PHONE.setLabel(resources.getString(R.string.internet_connection_type_e_phone));
    }

    private String label;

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
