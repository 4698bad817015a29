package ru.obvonex.tabletpos.engine.device.printer;

/**
 * One price label: title, price, barcode and the total line.
 */
public class DeviceCommand {
    public String title;
    public String price;
    public String barcode;
    public String total;

    public DeviceCommand(String title, String price, String barcode, String total) {
        this.title = title;
        this.price = price;
        this.barcode = barcode;
        this.total = total;
    }
}
