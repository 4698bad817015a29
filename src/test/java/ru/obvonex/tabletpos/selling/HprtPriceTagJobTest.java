/*
 * Sets up a Robolectric Bluetooth adapter with one bonded device named MLP2 and picks it as the
 * price printer on the hardware settings screen. It then prints price tags for two goods from the
 * goods database screen and reads the bytes that reached the device's socket. The PairedDevice
 * shadow makes the app's insecure socket the same one the test reads later. Once the bonded set is
 * emptied, a second print must show the connect error and write nothing.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.settings.HardwareSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;

/**
 * On the label printer «HPRT MLP2» chosen on the hardware screen with its paired device:
 * the price tags of the goods list reach the printer's socket as label commands; once the device
 * is no longer paired, the connect error shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HprtPriceTagJobTest.PairedDevice.class)
public class HprtPriceTagJobTest {

    /** Robolectric's paired device hands out its one socket for the insecure RFCOMM link too, so the run reads what was written. */
    @Implements(BluetoothDevice.class)
    public static class PairedDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void priceTagsArePrintedOnThePairedPrinter() throws Exception {
        // Grants BLUETOOTH_CONNECT and enables the adapter before any screen reads the bonded
        // devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MLP2");
        // The bonded set holds only this printer, so it is the entry picked at index 0 below.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<HardwareSettingsActivity> hardware = SettingsScreens.item(settings, R.string.settings_a_item_hardware, HardwareSettingsActivity.class);
        hardware.get().findViewById(R.id.price_printer_usage_type).findViewById(R.id.root).performClick();
        // Index 1 of the usage-type dialog is chosen before the Bluetooth device item is opened.
        SettingsScreens.pickInDialog(1);
        hardware.get().findViewById(R.id.price_printer_bluetooth_device).findViewById(R.id.root).performClick();
        SettingsScreens.pickInDialog(0);
        // The pick is stored as the device's address, the same one given to getRemoteDevice.
        assertEquals("00:11:22:33:44:55", AppSettings.getInstance().getPricePrinterBluetoothAddress());

        // Creates two goods with EAN-13 barcodes through BarcodeInputJobTest's helper.
        BarcodeInputJobTest.commodity("1", "Хлеб", "4601234567893");
        BarcodeInputJobTest.commodity("2", "Молоко", "4607001234562");
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(StartChain.toMainMenu(), R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<BalanceDatabaseActivity> db = Nav.click(ops, R.id.button_database, BalanceDatabaseActivity.class);
        Nav.menu(db, R.id.action_print_price);
        Dialog printing = ShadowDialog.getLatestDialog();
        // The socket is read only after the printing dialog has closed.
        Screens.await(() -> !printing.isShowing());
        // Asking the device for a socket again returns the one the print used, so its sink holds
        // every byte written.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        byte[] written = new byte[sink.available()];
        sink.read(written);
        // Decoded as windows-1251 so the Cyrillic titles compare as text.
        String sent = new String(written, "windows-1251");
        // Each label: its title, price and barcode (EAN-13 without its check digit), then printed.
        assertEquals(2, sent.split("PRINT 1,1\r\n").length);
        // (?s) lets .* cross line breaks. The labels must come in this order, and the barcode
        // 4601234567893 must appear as 460123456789.
        assertTrue(sent, sent.matches("(?s)SIZE .*\"Хлеб\".*\"50.00\".*\"EAN13\".*\"460123456789\".*PRINT 1,1\r\n"
                + "SIZE .*\"Молоко\".*\"50.00\".*\"EAN13\".*\"460700123456\".*PRINT 1,1\r\n"));

        // With no bonded device left, the address saved earlier no longer matches a paired
        // printer.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        Nav.menu(db, R.id.action_print_price);
        Dialog refused = ShadowDialog.getLatestDialog();
        Screens.await(() -> !refused.isShowing());
        assertEquals(db.get().getString(R.string.price_tag_connect_error), ((TextView) refused.findViewById(R.id.regular_text)).getText().toString());
        // The first print drained the sink, so 0 means the refused print wrote nothing.
        assertEquals(0, sink.available());
    }
}
