/*
 * Chooses and owns one PrinterDriver according to the configured price-printer usage type, and
 * forwards status, info, print and close calls to it. The constructor builds the driver at once;
 * reset closes it and builds a fresh one, so changed settings take effect. buildItems is a static
 * helper that turns one price-tag request into DeviceCommand objects for print.
 */
package ru.obvonex.tabletpos.engine.device.printer;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.device.printer.bluetooth.hprt.HprtPrinterDriver;
import ru.obvonex.tabletpos.engine.device.printer.kkm.KkmPrinterDriver;
import ru.obvonex.tabletpos.engine.device.printer.gprinter.GprinterDriver;

public class PrinterController {

    private final Context context;
    private final EngineFacade engine;
    private PrinterDriver driver;

    public PrinterController(Context context, EngineFacade engine) {
        this.context = context;
        this.engine = engine;
        createDriver();
    }

    /**
     * Reads the usage type from AppSettings on each call; only the HPRT driver receives the paper
     * size, and only the KKM driver receives the engine.
     */
    public void createDriver() {
        AppSettings appSettings = AppSettings.getInstance();
        switch (appSettings.getPricePrinterUsageType()) {
            case KKM:
                driver = new KkmPrinterDriver(context, engine);
                break;
            case HPRT_MLP2_BLUETOOTH:
                driver = new HprtPrinterDriver(context, appSettings.getPricePrinterPaperSize());
                break;
            case ATOL_BP21_USB:
                driver = new GprinterDriver(context);
                break;
            default:
                break;
        }
    }

    public void reset() {
        close();
        createDriver();
    }

    /**
     * Returns one command per barcode array entry, all sharing title, price and total, with empty
     * barcodes turned into null; a null or empty array gives one command without barcode. A price
     * equal to zero, such as "0.00", becomes null so no price prints, while text that does not
     * parse as a number is kept as given.
     */
    public static List<DeviceCommand> buildItems(String title, String price, String total, String[] barcode) {
        List<DeviceCommand> deviceCommands = new ArrayList<>();

        if (price != null) {
            try {
                BigDecimal bd = new BigDecimal(price);
                if (bd.compareTo(BigDecimal.ZERO) == 0) {
                    price = null;
                }
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        if (barcode != null && barcode.length != 0) {
            for (String bc : barcode) {
                if (bc != null && bc.isEmpty()) {
                    bc = null;
                }
                deviceCommands.add(new DeviceCommand(title, price, bc, total));
            }
        } else {
            deviceCommands.add(new DeviceCommand(title, price, null, total));
        }
        return deviceCommands;
    }

    public void close() {
        if (driver != null) {
            driver.close();
        }
        driver = null;
    }

    public String getStatus() {
        return driver.getStatus();
    }

    public String getInfo() {
        return driver.getInfo();
    }

    public String print(DeviceCommand item) {
        return driver.print(item);
    }
}
