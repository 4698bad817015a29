/*
 * Lists the ways a fiscal register can be attached and gives each a localized name and a hint
 * text. initUsageTypes must run with app resources first, because toString and getDescriptions
 * read fields that stay null until then. The labels are stored in fields of the shared enum
 * constants, so one call serves the whole process.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Перечисление для подключаемого устройства
 */
public enum UsageType {
    EMULATOR,
    BLUETOOTH,
    WIFI,
    REMOTE_DRIVER,
    USB,
    ;

    /**
     * Наименование типа
     */
    private String displayName;

    /**
     * Описание типа (подсказка)
     */
    private String description;

    /**
     * Инициализация перечисления устройств
     */
    public static void initUsageTypes(Resources resources) {
        // Each constant gets its own name string and its own additional-hint string from
        // resources.
        EMULATOR.setDisplayInfo(
                resources.getString(R.string.fprint_usage_type_e_emulator),
                resources.getString(R.string.fprint_usage_type_e_additional_emulator));
        BLUETOOTH.setDisplayInfo(
                resources.getString(R.string.fprint_usage_type_e_bluetooth),
                resources.getString(R.string.fprint_usage_type_e_additional_bluetooth));
        WIFI.setDisplayInfo(
                resources.getString(R.string.fprint_usage_type_e_wifi),
                resources.getString(R.string.fprint_usage_type_e_additional_wifi));
        REMOTE_DRIVER.setDisplayInfo(
                resources.getString(R.string.fprint_usage_type_e_remote_driver),
                resources.getString(R.string.fprint_usage_type_e_additional_remote_driver));
        USB.setDisplayInfo(
                resources.getString(R.string.fprint_usage_type_e_usb),
                resources.getString(R.string.fprint_usage_type_e_additional_usb));
    }

    /**
     * Получение списка полей "Описание"
     */
    public static String[] getDescriptions(UsageType[] usageTypes) {
        String[] res = new String[usageTypes.length];
        for (int i = 0; i < usageTypes.length; i++) {
            res[i] = usageTypes[i].description;
        }
        return res;
    }

    @Override
    public String toString() {
        // Null until initUsageTypes runs, so anything that renders a type as text shows nothing
        // before then.
        return displayName;
    }

    /**
     * Функция, заносящая в каждый объект наименование и описание типа устройства
     * @param displayName Название
     * @param description Описание
     */
    private void setDisplayInfo(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

}
