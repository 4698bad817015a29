/*
 * Config header that reports the inherited ConfigHeader value run through
 * DeviceIdKeys.getDeviceIdKey instead of the raw value. The constructor just forwards both
 * arguments to the parent.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.header.ConfigHeader;

/**
 * Значение, преобразованное в ключ идентификатора устройства
 */
public class DeviceIdPreference extends ConfigHeader {

    public DeviceIdPreference(String sessionType, LicenseManager licenseManager) {
        super(sessionType, licenseManager);
    }

    @Override
    public String getValue() {
        return DeviceIdKeys.getDeviceIdKey(super.getValue());
    }
}
