package ru.obvonex.tabletpos.engine.device.manager;

import android.content.Context;

import com.obvonex.drivers.fptr.FptrProxy;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.fiscal.EmulationDriver;
import ru.obvonex.tabletpos.engine.fiscal.FiscalDriver;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.fiscal.connection.BluetoothConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.ConnectionType;
import ru.obvonex.tabletpos.engine.fiscal.connection.RemoteConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.UsbConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.WifiConnection;
import ru.obvonex.tabletpos.engine.payment.PaycardDevice;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.payment.StubPaymentDevice;
import ru.obvonex.tabletpos.engine.transport.SocketTransport;
import ru.obvonex.tabletpos.engine.transport.Transport;

/**
 * Holds the devices the engine works with: the fiscal printer, and the payment terminal, scanners
 * and price printer that the device parts add. start() creates them from the settings, activate()
 * connects them.
 */
public class DeviceManager {

    private final Context context;
    private final SessionState session;
    private FprintService fprintService;

    public DeviceManager(Context context, SessionState session) {
        this.context = context;
        this.session = session;
    }

    public void start() {
        if (fprintService != null)
            fprintService.close();
        fprintService = createFprintService();
        fprintService.start();
    }

    public void activate() {
        if (fprintService != null)
            fprintService.connect();
    }

    public FprintService getFprintService() {
        return fprintService;
    }

    /**
     * The printer chosen on the hardware screen (fprintUsageType): the emulator, or the driver
     * reached through that type's connection; start() enables its device.
     */
    protected FprintService createFprintService() {
        AppSettings settings = AppSettings.getInstance();
        ConnectionType connection;
        switch (settings.getFprintUsageType()) {
            case BLUETOOTH:
                connection = new BluetoothConnection(settings);
                break;
            case WIFI:
                connection = new WifiConnection(settings);
                break;
            case REMOTE_DRIVER:
                connection = new RemoteConnection(settings);
                break;
            case USB:
                connection = new UsbConnection(settings);
                break;
            default:
                return new EmulationDriver();
        }
        return new FiscalDriver(context, new FptrProxy(), connection, session);
    }

    private PaymentDevice paymentDevice;
    private PaymentModel paymentModel;
    private Transport scanner;

    /**
     * The payment terminal by the setting paymentSystemModel: the app's own emulator (the default),
     * the Paycard driver for the terminal models, none for ICMP (reached through PCL and Arcus).
     */
    public synchronized PaymentDevice getPaymentDevice() {
        PaymentModel model =
                AppSettings.getInstance().getPaymentSystemModel();
        if (model == PaymentModel.ICMP) {
            if (paymentDevice != null)
                paymentDevice.release();
            paymentDevice = null;
            return null;
        }
        if (paymentDevice == null || model != paymentModel) {
            if (paymentDevice != null)
                paymentDevice.release();
            paymentModel = model;
            paymentDevice = model == PaymentModel.EMULATOR
                    ? new StubPaymentDevice()
                    : new PaycardDevice(context);
        }
        return paymentDevice;
    }

    /** The barcode scanner: TCP when tcpBarcodeScannerEnabled, else Bluetooth when its address is set. */
    public synchronized Transport getScanner() {
        AppSettings settings = AppSettings.getInstance();
        if (scanner == null) {
            if (settings.isTcpBarcodeScannerEnabled()) {
                scanner = new SocketTransport(
                        settings.getTcpBarcodeScannerHost(), settings.getTcpBarcodeScannerPort());
            } else if (settings.getBluetoothBarcodeScannerAddress() != null
                    && !settings.getBluetoothBarcodeScannerAddress().isEmpty()) {
                scanner = new ru.obvonex.tabletpos.engine.transport.BluetoothConnection(
                        context, settings.getBluetoothBarcodeScannerAddress());
            }
        }
        return scanner;
    }

    /** Stops the scanner; the next getScanner() makes it from the current settings. */
    public synchronized void restartScanner() {
        if (scanner != null)
            scanner.stop();
        scanner = null;
    }
}
