/*
 * Enumerates the driver protocols that can be chosen for terminals with a selectable protocol.
 * Each constant carries a label, a numeric driver code and the name of a private folder.
 * loadValues fills all three; before it runs, code is 0 and label and folderName are null.
 */
package ru.obvonex.tabletpos.engine.payment;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Список поддерживаемых протоколов платежных систем.
 */
public enum PaymentProtocol {
    SBERBANK,
    ARCUS;

    public static void loadValues(Resources resources) {
        SBERBANK.setLabel(resources.getString(R.string.payment_system_protocol_sberbank));
        ARCUS.setLabel(resources.getString(R.string.payment_system_protocol_arcus));
        // These codes are written to the driver's Protocol setting by
        // PaycardDevice.configureDevice.
        SBERBANK.setCode(11);
        ARCUS.setCode(13);
        SBERBANK.setFolderName(resources.getString(R.string.payment_system_sberbank_atol_folder_name));
        ARCUS.setFolderName(resources.getString(R.string.payment_system_arcus_folder_name));
    }

    private String label;
    private int code;
    private String folderName;

    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    /**
     * Used by PaycardDevice as the directory name passed to Context.getDir for the PathAC setting.
     */
    public String getFolderName() {
        return folderName;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setCode(int code) {
        this.code = code;
    }

    private void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
