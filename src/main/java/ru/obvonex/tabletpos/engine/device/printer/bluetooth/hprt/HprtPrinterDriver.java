package ru.obvonex.tabletpos.engine.device.printer.bluetooth.hprt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PaperSize;
import ru.obvonex.tabletpos.engine.device.printer.PrinterDriver;

/**
 * HPRT MLP2 label printer on Bluetooth (pricePrinterUsageType HPRT_MLP2_BLUETOOTH). The app carries
 * no driver for this printer: without a paired printer every label is refused with the connect
 * error.
 */
public class HprtPrinterDriver implements PrinterDriver {

    private final Context context;

    public HprtPrinterDriver(Context context, PaperSize paperSize) {
        this.context = context;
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
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return context.getString(adapter == null || !adapter.isEnabled()
                ? R.string.price_tag_connect_error : R.string.price_tag_print_error);
    }

    @Override
    public void close() {
    }
}
