package ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB-serial adapter.
 */
public interface UsbSerialPort {

    void open(UsbDeviceConnection connection) throws IOException;

    /** Baud rate, data bits, stop bits code, parity code. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Writes the bytes; returns the count written. */
    int write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
