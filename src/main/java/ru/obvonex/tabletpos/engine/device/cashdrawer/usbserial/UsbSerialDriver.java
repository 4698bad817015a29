package ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A probed USB device and its serial ports. The drawer code uses the first of each.
 */
public interface UsbSerialDriver {

    /**
     * Returns the raw {@link android.hardware.usb.UsbDevice} backing this driver.
     *
     * @return the device
     */
    public UsbDevice getDevice();

    /**
     * Returns all available ports for this device.
     *
     * @return the ports
     */
    public List<UsbSerialPort> getPorts();

}
