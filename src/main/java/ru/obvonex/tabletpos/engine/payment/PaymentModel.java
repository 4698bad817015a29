/*
 * Enumerates the terminal models that settings can select, each with a display label. loadLabels
 * has to run before toString is used for display, because the label stays null until then.
 */
package ru.obvonex.tabletpos.engine.payment;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Список поддерживаемых моделей платежных систем.
 */
public enum PaymentModel {
    /**
     * PaycardDevice.configureDevice has no settings for this constant or for ICMP and reports the
     * device as not initialized.
     */
    EMULATOR,

    ICMP,

    /** Модель платежной системы FPrint Pay 01. */
    FPRINT_PAY_01,

    IPP320,

    D200;

    public static void loadLabels(Resources resources) {
        EMULATOR.setLabel(resources.getString(R.string.payment_system_model_e_emulator));
        ICMP.setLabel(resources.getString(R.string.payment_system_model_e_icmp));
        FPRINT_PAY_01.setLabel(resources.getString(R.string.payment_system_model_e_fprint_pay_01));
        IPP320.setLabel(resources.getString(R.string.payment_system_model_e_ipp320));
        D200.setLabel(resources.getString(R.string.payment_system_model_e_pax_d200));
    }

    /**
     * Shared app-wide per constant and written only by loadLabels.
     */
    private String label;

    @Override
    public String toString() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
