/*
 * Contract price-printer backends implement for PrinterController's status, info, print and close
 * calls.
 */
package ru.obvonex.tabletpos.engine.device.printer;

public interface PrinterDriver {

    String getStatus();
    String getInfo();
    String print(DeviceCommand deviceCommand);
    void close();
}
