/*
 * Builds device-id keys by passing a fixed prefix plus the suffix to Sha1Utils.sha1.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import ru.evotor.utils.Sha1Utils;

public class DeviceIdKeys {

    /**
     * Формирует ключ идентификатора устройства
     */
    public static String getDeviceIdKey( String keySuffix) {
        return Sha1Utils.sha1("YCLIENTS_DEVICE_ID" + keySuffix);
    }

}
