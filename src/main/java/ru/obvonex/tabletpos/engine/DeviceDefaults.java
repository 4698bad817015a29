/*
 * Holds the default usage type for the device, fixed to emulator mode.
 */
package ru.obvonex.tabletpos.engine;

import ru.obvonex.tabletpos.engine.fiscal.UsageType;

public class DeviceDefaults {
    public static final UsageType defaultMode = UsageType.EMULATOR;
}
