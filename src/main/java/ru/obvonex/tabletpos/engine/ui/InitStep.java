/*
 * Base class for one startup step. A subclass implements execute and may call the shared progress
 * methods, each of which only shows a localized string resource through the ActionExecutor in
 * progressListener. attachView must run before any of those methods, because progressListener
 * starts null and each method dereferences it. reset clears it again, so the step has to be
 * reattached before it can show more messages.
 */
package ru.obvonex.tabletpos.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.task.ActionExecutor;

public abstract class InitStep {

    protected Context context;

    protected ActionExecutor progressListener;

    public InitStep(Context context) {
        this.context = context;
    }

    /**
     * Returns true by default, and subclasses may override it to report that the step cannot run.
     */
    public boolean isSupported() {
        return true;
    }

    public void createLicenseManager() {
        // Only shows the message and creates nothing here. The other create, check and show
        // methods follow the same pattern, each with its own string.
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_license_manager));
    }

    public void createFpAndPsDevices() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_fp_and_ps_devices));
    }

    public void createBluetoothBarcodeScanner() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_bluetooth_barcode_scanner));
    }

    public void createTcpBarcodeScanner() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_tcp_barcode_scanner));
    }

    public void createUsbBarcodeScanner() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_usb_barcode_scanner));
    }

    public void createPricePrinter() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_create_price_printer));
    }

    public void showSessionData() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_session_data));
    }

    public void initializeDatabase() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_db_initialize));
    }

    public void controlSession() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_session_control));
    }

    public void checkRegistration() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_registration_check));
    }

    /**
     * Drops the listener and always returns true, so the step can later be attached to a new
     * activity.
     */
    public boolean reset() {
        progressListener = null;
        return true;
    }

    /**
     * Creates a fresh ActionExecutor for the given activity and title view and replaces any
     * earlier one.
     */
    public void attachView(Activity activity, TextView titleView) {
        progressListener = new ActionExecutor(activity, titleView);
    }

    public void showThinLog() {
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_thin_log));
    }

    /**
     * Holds the step's own work, which each subclass defines.
     */
    public abstract void execute();

}
