package ru.obvonex.tabletpos.engine.device.printer.bluetooth.hprt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.barcode.BarcodeValidator;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PaperSize;
import ru.obvonex.tabletpos.engine.device.printer.PrinterDriver;
import ru.obvonex.tabletpos.engine.transport.BluetoothConnection;

/**
 * HPRT MLP2 label printer on Bluetooth (pricePrinterUsageType HPRT_MLP2_BLUETOOTH), paired at
 * pricePrinterBluetoothAddress. Each label is sent as text commands laid out as GprinterDriver lays
 * out its 60×40 label, scaled to the paper size. print returns null once the label is written, the
 * connect error when the printer is not paired or can't be reached, the print error when the write
 * fails.
 */
public class HprtPrinterDriver implements PrinterDriver {

    private final Context context;
    private final int width;
    private final int height;
    private BluetoothConnection connection;

    public HprtPrinterDriver(Context context, PaperSize paperSize) {
        this.context = context;
        this.width = paperSize == PaperSize.SMALL ? 40 : 58;
        this.height = paperSize == PaperSize.SMALL ? 30 : 40;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public String print(DeviceCommand deviceCommand) {
        String address = AppSettings.getInstance().getPricePrinterBluetoothAddress();
        if (!isPaired(address))
            return context.getString(R.string.price_tag_connect_error);
        if (connection == null)
            connection = new BluetoothConnection(context, address);
        if (!connection.connect())
            return context.getString(R.string.price_tag_connect_error);
        try {
            connection.write(buildLabel(deviceCommand).getBytes("windows-1251"));
        } catch (IOException e) {
            return context.getString(R.string.price_tag_print_error);
        }
        return null;
    }

    private static boolean isPaired(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled())
            for (BluetoothDevice device : adapter.getBondedDevices())
                if (device.getAddress().equals(address))
                    return true;
        return false;
    }

    /**
     * Title on two lines of 19 characters, the price with its caption, the total right-aligned,
     * then the barcode, as GprinterDriver places them.
     */
    private String buildLabel(DeviceCommand item) {
        StringBuilder label = new StringBuilder();
        label.append("SIZE ").append(width).append(" mm,").append(height).append(" mm\r\n");
        label.append("GAP 3 mm,0 mm\r\nDIRECTION 1,0\r\nCLS\r\n");
        if (item.title != null && !item.title.isEmpty()) {
            int length = item.title.length();
            addText(label, 10, 5, item.title.substring(0, Math.min(length, 19)));
            addText(label, 10, 67, length > 19 ? item.title.substring(19, Math.min(length, 38)) : "");
        }
        if (item.price != null && !item.price.isEmpty()) {
            addText(label, 10, 130, context.getString(R.string.price_tag_price_field));
            addText(label, 125, 130, item.price);
        }
        if (item.total != null && !item.total.isEmpty())
            addText(label, 425 - 12 * item.total.length(), 130, item.total);
        if (item.barcode != null && !item.barcode.isEmpty())
            addBarcode(label, item.barcode);
        label.append("PRINT 1,1\r\n");
        return label.toString();
    }

    private void addText(StringBuilder label, int x, int y, String text) {
        label.append("TEXT ").append(x * width / 58).append(',').append(y * height / 40)
                .append(",\"3\",0,1,2,\"").append(text).append("\"\r\n");
    }

    /**
     * EAN-13 and EAN-8 lose their check digit, UPC-A is cut to 12 characters; a type that is not
     * detected prints no barcode.
     */
    private void addBarcode(StringBuilder label, String barcode) {
        String type;
        String content = barcode;
        int narrow = 2;
        int wide = 4;
        switch (BarcodeValidator.detectType(barcode)) {
            case EAN13:
                content = barcode.substring(0, 12);
                type = "EAN13";
                narrow = 4;
                break;
            case EAN8:
                content = barcode.substring(0, 7);
                type = "EAN8";
                narrow = 4;
                break;
            case CODE39:
                type = "39";
                wide = 6;
                break;
            case UPCA:
                content = barcode.substring(0, 12);
                type = "UPCA";
                break;
            default:
                return;
        }
        label.append("BARCODE ").append(40 * width / 58).append(',').append(190 * height / 40)
                .append(",\"").append(type).append("\",").append(75 * height / 40)
                .append(",1,0,").append(narrow).append(',').append(wide).append(",\"").append(content).append("\"\r\n");
    }

    @Override
    public void close() {
        if (connection != null)
            connection.stop();
    }
}
