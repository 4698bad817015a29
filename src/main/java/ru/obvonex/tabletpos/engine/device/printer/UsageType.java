/*
 * Lists the three ways a price printer can be attached, each with a label and an additional label
 * loaded from string resources. loadLabels must run first; until then toString returns null and
 * getAdditionalLabels fills its array with nulls.
 */
package ru.obvonex.tabletpos.engine.device.printer;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum UsageType {
    KKM,
    HPRT_MLP2_BLUETOOTH,
    ATOL_BP21_USB;

    private String label;
    private String additionalLabel;

    public static void loadLabels(Resources resources) {
        KKM.setLabels(resources.getString(R.string.price_printer_usage_type_e_kkm),
                resources.getString(R.string.price_printer_usage_type_e_additional_kkm));
        HPRT_MLP2_BLUETOOTH.setLabels(resources.getString(R.string.price_printer_usage_type_e_hprt_mlp2_bluetooth),
                resources.getString(R.string.price_printer_usage_type_e_additional_bluetooth));
        ATOL_BP21_USB.setLabels(resources.getString(R.string.price_printer_usage_type_e_atol_bp22_usb),
                resources.getString(R.string.price_printer_usage_type_e_additional_atol_bp21_usb));
    }

    /**
     * Fills the array in declaration order, so index i matches UsageType.values()[i]; for example
     * index 1 holds the HPRT_MLP2_BLUETOOTH text.
     */
    public static String[] getAdditionalLabels() {
        UsageType[] usageTypes = UsageType.values();
        String[] additionalLabels = new String[usageTypes.length];
        for (int i = 0; i < usageTypes.length; i++) {
            additionalLabels[i] = usageTypes[i].additionalLabel;
        }
        return additionalLabels;
    }

    @Override
    public String toString() {
        return label;
    }

    private void setLabels(String label, String additionalLabel) {
        this.label = label;
        this.additionalLabel = additionalLabel;
    }
}
