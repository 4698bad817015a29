package ru.obvonex.tabletpos.engine.device.printer.kkm;

import android.content.Context;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterDriver;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;

/**
 * Price labels printed on the fiscal printer (pricePrinterUsageType KKM, the default). print
 * returns null when the label was printed, else the printer's error text; no pending status or
 * info message (null).
 */
public class KkmPrinterDriver implements PrinterDriver {

    private final Context context;
    private final EngineFacade engine;

    public KkmPrinterDriver(Context context, EngineFacade engine) {
        this.context = context;
        this.engine = engine;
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
        OperationResult result = engine.getKkm().printDocument(deviceCommand);
        return result.resultCode == ResultCode.PE_RES_OK
                ? null
                : engine.getKkm().getErrorMessage(result, context.getResources());
    }

    @Override
    public void close() {
    }
}
