/*
 * Sends a fixed four-byte command to the first port of the first USB serial driver the prober
 * finds. It gets the UsbManager, probes for drivers, opens a device connection, opens port 0, sets
 * line parameters, writes the bytes and closes the port. It returns quietly when no driver is
 * found or no connection opens, and every Throwable is caught and logged, so the method never
 * throws.
 */
package ru.obvonex.tabletpos.engine.device.cashdrawer.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial.UsbSerialDriver;
import ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial.UsbSerialPort;
import ru.obvonex.tabletpos.engine.device.cashdrawer.usbserial.UsbSerialProber;

public class UsbCashDrawer {

    public static void openDrawer(Context context) {
        try {
            byte command[] = new byte[]{0x01, 0x0f, 0x01, 0x0f};

            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
            if (availableDrivers.isEmpty()) {
                return;
            }

            // Open a connection to the first available driver.
            UsbSerialDriver driver = availableDrivers.get(0);

            // openDevice returns null when the device cannot be opened, and the drawer is then
            // skipped without any log entry.
            UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
            if (connection == null) {
                return;
            }

            List<UsbSerialPort> usbSerialPorts = driver.getPorts();
            // An empty port list throws IndexOutOfBoundsException here, and the outermost catch
            // logs it.
            UsbSerialPort port = usbSerialPorts.get(0);
            try {
                port.open(connection);
                try {
                    port.setParameters(9600, 8, 3, 0);
                    port.write(command, 0);
                } catch (IOException ignored) {
                } finally {
                    port.close();
                }
            } catch (IOException e) {
                Log.e("UsbCashDrawer", e.getMessage(), e);
            } finally {
                try {
                    port.close();
                } catch (IOException e) {
                    Log.e("UsbCashDrawer", e.getMessage(), e);
                    return;
                }
            }
        } catch (Throwable t) {
            Log.e("UsbCashDrawer", t.getMessage(), t);
        }
    }
}
