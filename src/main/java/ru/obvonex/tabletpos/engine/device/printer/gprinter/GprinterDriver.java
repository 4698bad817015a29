/*
 * Prints 60 by 40 price-tag labels on a USB label printer through the bound GpService print
 * service. While printerService is null, print only binds the service; once it connects,
 * onServiceConnected stores it, initializes the port and prints the pending item on a pool thread.
 * Otherwise connectAndPrint reinitializes the port, polls until the printer reports connected,
 * then builds a label command from title, price, total and barcode, Base64-encodes it and sends it
 * with retries. A broadcast receiver keeps the port-open flag in status in step with the service's
 * connection reports.
 */
package ru.obvonex.tabletpos.engine.device.printer.gprinter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;

import java.util.Vector;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.barcode.BarcodeValidator;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterDriver;

import org.apache.commons.lang3.ArrayUtils;

public class GprinterDriver implements PrinterDriver {

    private static final String TAG = GprinterDriver.class.getName();

    /**
     * Set in onServiceConnected and cleared on disconnect; null routes the next print to binding
     * instead of printing.
     */
    private GpService printerService = null;
    private PrintServiceConnection connection = null;
    public Context context;
    /**
     * Saved settings for port 0, filled by setupPrinter; the receiver and openConnection read it,
     * so initialize must have run first.
     */
    private PortParameters status;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.connect.status".equals(action)) {
                // connection state code reported by the print service
                int type = intent.getIntExtra("connect.status", 0);
                // Code 5 marks the port open, codes 0, 2 and 4 mark it closed, and any other code
                // leaves the flag unchanged.
                if (type == 2) {
                    status.setPortOpenState(false);
                } else if (type == 0) {
                    status.setPortOpenState(false);
                } else if (type == 5) {
                    status.setPortOpenState(true);
                } else if (type == 4) {
                    status.setPortOpenState(false);
                }
            }
        }
    };

    public GprinterDriver(Context context) {
        this.context = context;
    }

    /**
     * Hands the item to a new connection so it prints once the service is bound. Returns null when
     * binding started, or the print-error text if bindService returned false or threw; null
     * therefore does not mean the label printed.
     */
    private String bindPrintService(DeviceCommand item) {
        String error = null;
        try {
            connection = new PrintServiceConnection(item);
            Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
            intent.setPackage(context.getPackageName());
            boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!success)
                error = context.getString(R.string.price_tag_print_error);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            error = context.getString(R.string.price_tag_print_error);
        }
        return error;
    }

    /**
     * setupPrinter must fill status before openConnection reads it and before the receiver can
     * write it; printerService must already be set, as openConnection calls it.
     */
    protected void initialize() {
        setupPrinter();
        openConnection();
        registerStatusReceiver();
    }

    /**
     * Loads saved parameters for port 0, marks the port closed, sets port type 2, and when a
     * supported device is attached stores its device name and rewrites the saved record with it;
     * with none attached the saved record is left as is.
     */
    private void setupPrinter() {
        status = new PortParameters();
        status = new PortParamDataBase(context).queryPortParamDataBase("0");
        status.setPortOpenState(false);
        status.setPortType(2);
        UsbDevice usbDevice = findUsbDevice();
        if (usbDevice != null) {
            status.setUsbDeviceName(usbDevice.getDeviceName());
            PortParamDataBase connectMethodUtils = new PortParamDataBase(context);
            connectMethodUtils.deleteDataBase("0");
            connectMethodUtils.insertPortParam(0, status);
        }
    }

    /**
     * Tries to open port 0 only while status says closed. A RemoteException leaves rel at FAILED;
     * DEVICE_ALREADY_OPEN marks the port open, other failures are only logged, and SUCCESS leaves
     * the flag for the receiver to update.
     */
    private void openConnection() {
        if (!status.getPortOpenState()) {
            int rel = GpCom.ERROR_CODE.FAILED.ordinal();
            try {
                rel = printerService.openPort(0, status.getPortType(), status.getUsbDeviceName(), 0);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage());
            }
            GpCom.ERROR_CODE result = GpCom.ERROR_CODE.values()[rel];
            if (result != GpCom.ERROR_CODE.SUCCESS) {
                if (result == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                    status.setPortOpenState(true);
                } else {
                    String msg = GpCom.getErrorText(result);
                    Log.e(TAG, msg);
                }
            }
        }
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        context.registerReceiver(statusReceiver, filter);
    }

    /**
     * Returns the first attached device that isSupportedDevice accepts, in the order the device
     * map yields them, or null.
     */
    private UsbDevice findUsbDevice() {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (isSupportedDevice(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * True only when vendor and product id together equal one of nine fixed pairs.
     */
    boolean isSupportedDevice(UsbDevice device) {
        int pid = device.getProductId();
        int vid = device.getVendorId();
        return (vid == 34918 && pid == 256) ||
                (vid == 1137 && pid == 85) ||
                (vid == 6790 && pid == 30084) ||
                (vid == 26728 && pid == 256) ||
                (vid == 26728 && pid == 512) ||
                (vid == 26728 && pid == 768) ||
                (vid == 26728 && pid == 1024) ||
                (vid == 26728 && pid == 1280) ||
                (vid == 26728 && pid == 1536);

    }

    @Override
    public void close() {
        // Any failure is logged and swallowed; if unregistering throws, unbinding is skipped.
        try {
            context.unregisterReceiver(statusReceiver);
            context.unbindService(connection);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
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
    public String print(DeviceCommand item) {
        if (printerService == null) {
            return bindPrintService(item);
        } else {
            return connectAndPrint(item);
        }
    }

    /**
     * Polls getPrinterConnectStatus up to 20 times, 500 ms apart, calling openConnection between
     * checks, so it can block the caller about 10 seconds. Returns the connect-error text if the
     * printer never connects, the print-error text on RemoteException or a failed send, and null
     * on success.
     */
    private String connectAndPrint(DeviceCommand item) {
        try {
            int count = 0;
            initialize();
            // state 3 means the printer is connected
            while (printerService.getPrinterConnectStatus(0) != 3 && count < 20) {
                ++count;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // do nothing
                }
                openConnection();
            }
            if (printerService.getPrinterConnectStatus(0) != 3) {
                Log.e(TAG, "printer not connected");
                return context.getString(R.string.price_tag_connect_error);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            return context.getString(R.string.price_tag_print_error);
        }
        return sendLabel(item) ? null : context.getString(R.string.price_tag_print_error);
    }

    /**
     * Formats a BARCODE line by hand for addUserCommand, in the order x, y, quoted type, height,
     * readable, rotation, unit width, ratio, quoted content, ending in CRLF; for example x 40, y
     * 190 starts it as BARCODE 40,190, and the content goes between the quotes as given.
     */
    public String buildBarcodeCommand(int x, int y, LabelCommand.BARCODETYPE type, int height, LabelCommand.READABEL readable, LabelCommand.ROTATION rotation, String content, int unitwidth,
                                      int ratio) {
        String command = "BARCODE " + x + "," + y + ",\"" + type.getValue() + "\"," + height + "," + readable.getValue() + "," + rotation.getValue() + ","
                + unitwidth + "," + ratio + ",\"" + content + "\"\r\n";
        return command;
    }

    /**
     * Sets fixed page size, gap, reference, speed, density and feed options, clears the buffer,
     * adds the four fields, each skipped when empty, then one print command. The bytes are
     * Base64-encoded because sendLabelCommand takes a string.
     */
    private boolean sendLabel(DeviceCommand item) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 40);
        tsc.addGap(3);
        tsc.addReference(0, -5);
        tsc.addSpeed(LabelCommand.SPEED.SPEED4);
        tsc.addDensity(LabelCommand.DENSITY.DNESITY8);
        tsc.addTear(EscCommand.ENABLE.OFF);
        tsc.addPeel(EscCommand.ENABLE.OFF);
        tsc.addCutter(EscCommand.ENABLE.OFF);
        tsc.addRewind(EscCommand.ENABLE.ON);
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addShift(0);
        tsc.addOffset(0);
        tsc.addCls();

        addTitle(tsc, item.title);
        addPrice(tsc, item.price);
        addTotal(tsc, item.total);
        addBarcode(tsc, item.barcode);

        tsc.addPrint(1, 1);
        Vector<Byte> datas = tsc.getCommand();
        String str = Base64.encodeToString(ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()])), Base64.DEFAULT);
        int rel;
        try {
            rel = printerService.sendLabelCommand(0, str);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            int count = 0;
            // Only FAILED is retried, up to 20 more sends 500 ms apart; any other non-SUCCESS code
            // fails at once.
            while (GpCom.ERROR_CODE.FAILED.equals(r) && count < 20) {
                ++count;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // do nothing
                }
                rel = printerService.sendLabelCommand(0, str);
                r = GpCom.ERROR_CODE.values()[rel];
            }
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                String error = GpCom.getErrorText(r);
                Log.e(TAG, error);
                return false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Prints up to 38 characters as two lines of at most 19. A 45-character title gives characters
     * 0 to 18 and 19 to 37 and drops the rest; a 10-character title prints with an empty second
     * line.
     */
    private void addTitle(LabelCommand tsc, String title) {
        if (title == null || title.isEmpty()) {
            return;
        }
        //should be split on 2 lines
        String line1 = null;
        String line2 = null;
        if (title.length() > 19) {
            line1 = title.substring(0, 19);
            int len = title.length() > 38 ? 38 : title.length();
            line2 = title.substring(19, len);
        } else {
            line1 = title;
            line2 = "";
        }
        tsc.addText(10, 5, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                        LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                        LabelCommand.FONTMUL.MUL_2,
                        line1);
        tsc.addText(10, 67, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                        LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                        LabelCommand.FONTMUL.MUL_2,
                        line2);
    }

    /**
     * Price caption at x 10 and the value at x 125, on the y 130 row shared with the total.
     */
    private void addPrice(LabelCommand tsc, String price) {
        if (price == null || price.isEmpty()) {
            return;
        }
        tsc.addText(10, 130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_2,
                context.getString(R.string.price_tag_price_field));
        tsc.addText(125, 130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_2, price);
    }

    /**
     * Moves the start left 12 units per character so totals end near x 425; a 6-character total
     * such as 120.50 starts at 425 - 72 = 353.
     */
    private void addTotal(LabelCommand tsc, String total) {
        if (total == null || total.isEmpty()) {
            return;
        }

        int posX = 425 - 12 * total.length();
        tsc.addText(posX, 130, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_2, total);
    }

    /**
     * Picks the printer barcode type from the detected type; EAN-13 and UPC-A keep the first 12
     * characters and EAN-8 the first 7, so a 13-digit EAN-13 such as 4601234567893 is sent as
     * 460123456789. EAN types widen unit width from 2 to 4, CODE39 keeps the full text with ratio
     * 6, and any other type prints no barcode.
     */
    private void addBarcode(LabelCommand tsc, String barcode) {
        if (barcode == null || barcode.isEmpty()) {
            return;
        }

        int posX = 40;
        int posY = 190;
        int height = 75;
        int unitwidth = 2;
        int ratio = 4;
        String barcodeNumber = barcode;
        LabelCommand.BARCODETYPE type = null;
        switch (BarcodeValidator.detectType(barcode)) {
            case EAN13:
                barcodeNumber = barcode.substring(0, 12);
                type = LabelCommand.BARCODETYPE.EAN13;
                unitwidth = 4;
                break;
            case EAN8:
                barcodeNumber = barcode.substring(0, 7);
                type = LabelCommand.BARCODETYPE.EAN8;
                unitwidth = 4;
                break;
            case CODE39:
                type = LabelCommand.BARCODETYPE.CODE39;
                ratio = 6;
                break;
            case UPCA:
                barcodeNumber = barcode.substring(0, 12);
                type = LabelCommand.BARCODETYPE.UPCA;
                break;
            default:
                return;
        }
        String cmd = buildBarcodeCommand(posX, posY, type, height,
                LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0,
                barcodeNumber, unitwidth, ratio);
        tsc.addUserCommand(cmd);
    }

    /**
     * Carries at most one pending item from bindPrintService until the service connects.
     */
    class PrintServiceConnection implements ServiceConnection {

        private DeviceCommand item;

        public PrintServiceConnection(DeviceCommand item) {
            this.item = item;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With printerService null, the next print binds again.
            printerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = GpService.Stub.asInterface(service);
            GprinterDriver.this.initialize();
            // print only one time
            if (this.item != null) {
                // printerService is set by now, so this goes to connectAndPrint. Its wait loop
                // runs on a pool thread, since this callback comes on the main thread.
                final DeviceCommand pending = this.item;
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        GprinterDriver.this.print(pending);
                    }
                });
                this.item = null;
            }
        }
    }
}
