package ru.obvonex.tabletpos.engine.device.printer.driver.model;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Label printer models served by the price printer drivers; the captions come from resources.
 */
public enum PrinterModel {
    HPRT_MLP2,
    ATOL_BP21;

    private String label;

    public static void loadLabels(Resources resources) {
        HPRT_MLP2.label = resources.getString(R.string.price_printer_usage_type_e_hprt_mlp2_bluetooth);
        ATOL_BP21.label = resources.getString(R.string.price_printer_usage_type_e_atol_bp22_usb);
    }

    @Override
    public String toString() {
        return label;
    }
}
