package ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial;

import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the USB-serial adapters that a driver of the app knows. The app carries no chip driver, so
 * the list is empty and the USB drawer stays silent (the drawer opens through the fiscal printer).
 */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        return new ArrayList<>();
    }
}
