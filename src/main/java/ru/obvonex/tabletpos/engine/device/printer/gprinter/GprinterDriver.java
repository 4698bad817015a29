package ru.obvonex.tabletpos.engine.device.printer.gprinter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.gprinter.b.c_2;
import com.gprinter.c.e_2;

import java.util.Vector;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.barcode.BarcodeValidator;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterDriver;

/**
 * USB label printer driven through a print service bound inside this app's package. The first
 * print only starts the bind, and the label is printed later from onServiceConnected.
 */
public class GprinterDriver implements PrinterDriver {

    private static final String TAG = GprinterDriver.class.getName();

    private com.gprinter.a.a_2 printerService = null;
    private PrintServiceConnection connection = null;
    public Context context;
    private e_2 status;
    /**
     * Registered only after setupPrinter, so status is already set when it fires. Code 5 sets the
     * flag true; 0, 2 and 4 set it false; other codes leave it unchanged.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.connect.status".equals(action)) {
                // connection state code reported by the print service
                int type = intent.getIntExtra("connect.status", 0);
                if (type == 2) {
                    status.a(false);
                } else if (type == 0) {
                    status.a(false);
                } else if (type == 5) {
                    status.a(true);
                } else if (type == 4) {
                    status.a(false);
                }
            }
        }
    };

    public GprinterDriver(Context context) {
        this.context = context;
    }

    /**
     * A null result only means the bind request was accepted, not that anything printed.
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
     * Order matters: setupPrinter creates status, which openConnection and the receiver both read.
     */
    protected void initialize() {
        setupPrinter();
        openConnection();
        registerStatusReceiver();
    }

    private void setupPrinter() {
        status = new e_2();
        status = new com.gprinter.d.b_2(context).a("0");
        status.a(false);
        status.a(2);
        // With no supported USB device attached, the device name and connect setup are skipped.
        UsbDevice usbDevice = findUsbDevice();
        if (usbDevice != null) {
            status.b(usbDevice.getDeviceName());
            com.gprinter.d.b_2 connectMethodUtils = new com.gprinter.d.b_2(context);
            connectMethodUtils.b("0");
            connectMethodUtils.a(0, status);
        }
    }

    private void openConnection() {
        if (!status.f()) {
            // Starts as FAILED so that a RemoteException ends in the error log below.
            int rel = com.gprinter.b.b_2.a_2.FAILED.ordinal();
            try {
                rel = printerService.a(0, status.d(), status.b(), 0);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage());
            }
            // The service returns an ordinal, which is mapped back through values().
            com.gprinter.b.b_2.a_2 result = com.gprinter.b.b_2.a_2.values()[rel];
            if (result != com.gprinter.b.b_2.a_2.SUCCESS) {
                // An already open device counts as success and only sets the flag.
                if (result == com.gprinter.b.b_2.a_2.DEVICE_ALREADY_OPEN) {
                    status.a(true);
                } else {
                    String msg = com.gprinter.b.b_2.a(result);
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
     * Returns the first attached device in the supported list, or null. If several match, the
     * device map order decides.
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
     * Accepted vendor and product id pairs.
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

    /**
     * Both calls share one try, so if unregistering throws, unbindService is not reached.
     */
    @Override
    public void close() {
        try {
            context.unregisterReceiver(statusReceiver);
            context.unbindService(connection);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * This driver reports no status or info; both always return null.
     */
    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getInfo() {
        return null;
    }

    /**
     * With no bound service this only binds, and the item is printed from onServiceConnected.
     */
    @Override
    public String print(DeviceCommand item) {
        if (printerService == null) {
            return bindPrintService(item);
        } else {
            return connectAndPrint(item);
        }
    }

    /**
     * Polls the connection state up to 20 times, 500 ms apart, reopening each time. That is about
     * 10 seconds of blocking on the calling thread before it gives up.
     */
    private String connectAndPrint(DeviceCommand item) {
        try {
            int count = 0;
            initialize();
            // state 3 means the printer is connected
            while (printerService.b(0) != 3 && count < 20) {
                ++count;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // do nothing
                }
                openConnection();
            }
            // Checked again, since leaving the loop after 20 tries does not mean the printer
            // connected.
            if (printerService.b(0) != 3) {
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
     * Builds one raw BARCODE command line ending in CRLF. Content goes between quotes without
     * escaping, so it must not contain a double quote. Example: x 40, y 190, height 75 gives
     * BARCODE 40,190,"<type>",75,...
     */
    public String buildBarcodeCommand(int x, int y, c_2.a_2 type, int height, c_2.g readable, c_2.h rotation, String content, int unitwidth,
                                      int ratio) {
        String command = "BARCODE " + x + "," + y + ",\"" + type.a() + "\"," + height + "," + readable.a() + "," + rotation.a() + ","
                + unitwidth + "," + ratio + ",\"" + content + "\"\r\n";
        return command;
    }

    /**
     * The label header settings are fixed. Fields are added as title, price, total, then barcode,
     * and the bytes are Base64-encoded for the service. Only a FAILED send is retried, up to 20
     * times 500 ms apart. Any other non-success result fails at once.
     */
    private boolean sendLabel(DeviceCommand item) {
        c_2 tsc = new c_2();
        tsc.a(60, 40);
        tsc.a(3);
        tsc.b(0, -5);
        tsc.a(c_2.i.SPEED4);
        tsc.a(c_2.b_2.DNESITY8);
        tsc.a(com.gprinter.b.a_2.a_3.OFF);
        tsc.c(com.gprinter.b.a_2.a_3.OFF);
        tsc.d(com.gprinter.b.a_2.a_3.OFF);
        tsc.b(com.gprinter.b.a_2.a_3.ON);
        tsc.a(c_2.c_3.BACKWARD, c_2.f.NORMAL);
        tsc.c(0);
        tsc.b(0);
        tsc.a();

        addTitle(tsc, item.title);
        addPrice(tsc, item.price);
        addTotal(tsc, item.total);
        addBarcode(tsc, item.barcode);

        tsc.c(1, 1);
        Vector<Byte> datas = tsc.b();
        String str = Base64.encodeToString(org.apache.a.c.a_2.a(datas.toArray(new Byte[datas.size()])), Base64.DEFAULT);
        int rel;
        try {
            rel = printerService.b(0, str);
            com.gprinter.b.b_2.a_2 r = com.gprinter.b.b_2.a_2.values()[rel];
            int count = 0;
            while (com.gprinter.b.b_2.a_2.FAILED.equals(r) && count < 20) {
                ++count;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // do nothing
                }
                rel = printerService.b(0, str);
                r = com.gprinter.b.b_2.a_2.values()[rel];
            }
            if (r != com.gprinter.b.b_2.a_2.SUCCESS) {
                String error = com.gprinter.b.b_2.a(r);
                Log.e(TAG, error);
                return false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    private void addTitle(c_2 tsc, String title) {
        if (title == null || title.isEmpty()) {
            return;
        }
        //should be split on 2 lines
        String line1 = null;
        String line2 = null;
        // Title is cut into two lines of 19 characters, and anything past 38 is dropped. Example:
        // 45 characters give 0-18 and 19-37. The second line at y 67 is sent even when empty.
        if (title.length() > 19) {
            line1 = title.substring(0, 19);
            int len = title.length() > 38 ? 38 : title.length();
            line2 = title.substring(19, len);
        } else {
            line1 = title;
            line2 = "";
        }
        tsc
                .a(10, 5, c_2.e_2.SIMPLIFIED_CHINESE,
                        c_2.h.ROTATION_0, c_2.d_2.MUL_1,
                        c_2.d_2.MUL_2,
                        line1);
        tsc
                .a(10, 67, c_2.e_2.SIMPLIFIED_CHINESE,
                        c_2.h.ROTATION_0, c_2.d_2.MUL_1,
                        c_2.d_2.MUL_2,
                        line2);
    }

    private void addPrice(c_2 tsc, String price) {
        if (price == null || price.isEmpty()) {
            return;
        }
        tsc.a(10, 130, c_2.e_2.SIMPLIFIED_CHINESE,
                c_2.h.ROTATION_0, c_2.d_2.MUL_1,
                c_2.d_2.MUL_2,
                context.getString(R.string.price_tag_price_field));
        tsc.a(125, 130, c_2.e_2.SIMPLIFIED_CHINESE,
                c_2.h.ROTATION_0, c_2.d_2.MUL_1,
                c_2.d_2.MUL_2, price);
    }

    private void addTotal(c_2 tsc, String total) {
        if (total == null || total.isEmpty()) {
            return;
        }

        // Right-aligns the total by shifting 12 units left per character. Example: "120.00" has 6
        // characters and starts at 425 - 72 = 353.
        int posX = 425 - 12 * total.length();
        tsc.a(posX, 130, c_2.e_2.SIMPLIFIED_CHINESE,
                c_2.h.ROTATION_0, c_2.d_2.MUL_1,
                c_2.d_2.MUL_2, total);
    }

    /**
     * EAN-13 and EAN-8 lose their last digit, and UPC-A is cut to 12 characters. A type that is
     * not detected prints no barcode.
     */
    private void addBarcode(c_2 tsc, String barcode) {
        if (barcode == null || barcode.isEmpty()) {
            return;
        }

        int posX = 40;
        int posY = 190;
        int height = 75;
        int unitwidth = 2;
        int ratio = 4;
        String barcodeNumber = barcode;
        c_2.a_2 type = null;
        switch (BarcodeValidator.detectType(barcode)) {
            case EAN13:
                barcodeNumber = barcode.substring(0, 12);
                type = c_2.a_2.EAN13;
                unitwidth = 4;
                break;
            case EAN8:
                barcodeNumber = barcode.substring(0, 7);
                type = c_2.a_2.EAN8;
                unitwidth = 4;
                break;
            case CODE39:
                type = c_2.a_2.CODE39;
                ratio = 6;
                break;
            case UPCA:
                barcodeNumber = barcode.substring(0, 12);
                type = c_2.a_2.UPCA;
                break;
            default:
                return;
        }
        String cmd = buildBarcodeCommand(posX, posY, type, height,
                c_2.g.EANBEL, c_2.h.ROTATION_0,
                barcodeNumber, unitwidth, ratio);
        tsc.a(cmd);
    }

    /**
     * Holds the item that triggered the bind. Clearing it after the first print keeps a reconnect
     * from printing it again.
     */
    class PrintServiceConnection implements ServiceConnection {

        private DeviceCommand item;

        public PrintServiceConnection(DeviceCommand item) {
            this.item = item;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // printerService becomes null, so the next print binds again.
            printerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = com.gprinter.a.a_2.a_3.a(service);
            GprinterDriver.this.initialize();
            // print only one time
            if (this.item != null) {
                // printerService is set by now, so this goes to connectAndPrint. Its wait loop
                // then runs on the thread that delivers this callback.
                GprinterDriver.this.print(this.item);
                this.item = null;
            }
        }
    }
}
