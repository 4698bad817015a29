/*
 * Runs each driver settings screen under Robolectric as a host would: settings are built with a
 * DeviceSettings, serialised with toXML into an intent extra, and the screen is set up from that
 * intent. Pressing back makes the screen finish with a result, and the test parses the result
 * intent's XML back into a DeviceSettings to check the keys. The USB test chains three steps: the
 * Arcus2 screen starts the USB search, the search screen is run from that intent, and its result
 * is handed back to the Arcus2 screen before back is pressed. Input devices use their own
 * DeviceSettings and SettingsActivity with the same round trip.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;

import com.obvonex.drivers.fptr.settings.DeviceSettings;
import com.obvonex.drivers.paycard.settings.Arcus2SettingsActivity;
import com.obvonex.drivers.paycard.settings.SettingsActivity;
import com.obvonex.drivers.paycard.settings.USBSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The driver settings screens (no app screen starts them: the host passes the settings as
 * XML and takes them back). Card terminals: the protocol decides the extra settings screen and the
 * driver's directory (PathAC); input devices keep their port, prefix and suffix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaycardSettingsScreensTest {

    /**
     * Only the Protocol key is set before the screen is started through create, start and resume
     * (setup), so each test begins with a screen that has already read its intent.
     */
    private ActivityController<SettingsActivity> open(String protocol) {
        DeviceSettings settings = new DeviceSettings();
        settings.add("Protocol", protocol);
        Intent intent = new Intent().putExtra(SettingsActivity.DEVICE_SETTINGS, settings.toXML());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    @Test
    public void extraSettingsOfArcus2OpenItsScreenAndBackReturnsItsDirectory() {
        ActivityController<SettingsActivity> controller = open("13");
        SettingsActivity activity = controller.get();
        ListView list = activity.getListView();
        // row 1 is the extra settings of the chosen protocol
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Robolectric records a started intent instead of launching it, so getNextStartedActivity
        // shows which screen the click asked for without running that screen.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Arcus2SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Back is what hands the settings over: the result code and the XML come back in the same
        // DEVICE_SETTINGS extra that carried them in.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadow.getResultIntent().getStringExtra(SettingsActivity.DEVICE_SETTINGS));
        assertEquals("13", result.get("Protocol"));
        // endsWith checks only the end of the PathAC path, so the assertion holds whatever
        // directory prefix the screen puts before it.
        assertTrue(result.get("PathAC").endsWith("arcus2"));
    }

    @Test
    public void icmpProtocolGetsItsOwnDirectory() {
        SettingsActivity activity = open("14").get();
        activity.onBackPressed();
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadowOf(activity).getResultIntent().getStringExtra(SettingsActivity.DEVICE_SETTINGS));
        assertTrue(result.get("PathAC").endsWith("icmp"));
    }

    @Test
    public void settingsOutliveTheScreenBeingRecreated() {
        // recreate() tears the activity down and builds a new one, as a configuration change does;
        // the check is only that Protocol still reaches the result afterwards.
        ActivityController<SettingsActivity> controller = open("13").recreate();
        SettingsActivity activity = controller.get();
        activity.onBackPressed();
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadowOf(activity).getResultIntent().getStringExtra(SettingsActivity.DEVICE_SETTINGS));
        assertEquals("13", result.get("Protocol"));
    }

    /** The terminal picked in the USB search is stored with its vendor and product ids, in decimal. */
    @Test
    public void usbTerminalPickedInTheSearchIsStoredWithItsIds() throws Exception {
        // Vendor id 0x0403 and product id 0x6001 must come back in decimal: 0x0403 = 4·256 + 3 =
        // 1027 and 0x6001 = 6·4096 + 1 = 24577.
        UsbDevice terminal = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The true argument grants permission for the device in the shadow USB manager, so the
        // search screen can list it without asking.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(terminal, true);
        DeviceSettings settings = new DeviceSettings();
        settings.add("Port", "USB");
        Arcus2SettingsActivity arcus2 = Robolectric.buildActivity(Arcus2SettingsActivity.class,
                new Intent().putExtra(Arcus2SettingsActivity.EXTRA_SETTINGS, settings.toXML())).setup().get();
        ListView rows = arcus2.getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent search = shadowOf(arcus2).getNextStartedActivity();
        assertEquals(USBSearchActivity.class.getName(), search.getComponent().getClassName());

        // The search screen is built from the very intent the Arcus2 screen tried to start, so it
        // gets exactly the extras that screen put in.
        USBSearchActivity usb = Robolectric.buildActivity(USBSearchActivity.class, search).setup().get();
        ListView devices = usb.findViewById(usb.getResources().getIdentifier("listDevices", "id", usb.getPackageName()));
        // row 0 is the section header
        Screens.await(() -> devices.getChildCount() > 1);
        // The device list fills in asynchronously, hence the wait above for more than the header
        // row; row 1 is then the first device.
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        // Robolectric does not pass a finished activity's result to its caller, so the search
        // screen's result intent is given to the Arcus2 screen by hand, as its onActivityResult
        // would receive it.
        shadowOf(arcus2).receiveResult(search, Activity.RESULT_OK, shadowOf(usb).getResultIntent());

        arcus2.onBackPressed();
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadowOf(arcus2).getResultIntent().getStringExtra(Arcus2SettingsActivity.EXTRA_SETTINGS));
        assertEquals("1027", result.get("Vid"));
        assertEquals("24577", result.get("Pid"));
    }

    /** Input devices (scanner, card reader, key): the settings come back with "Нет" prefix as empty. */
    @Test
    public void inputDeviceSettingsComeBackWithTheirPortAndSuffix() {
        // Prefix is passed as an empty string; the test checks it comes back as an empty string
        // rather than being dropped or changed.
        com.obvonex.drivers.input.settings.DeviceSettings settings = new com.obvonex.drivers.input.settings.DeviceSettings();
        settings.add("Model", "0");
        settings.add("Port", "/dev/input/event3");
        settings.add("Sfx", "0D");
        settings.add("Pfx", "");
        Intent intent = new Intent().putExtra(com.obvonex.drivers.input.settings.SettingsActivity.DEVICE_SETTINGS, settings.toXML());
        com.obvonex.drivers.input.settings.SettingsActivity activity =
                Robolectric.buildActivity(com.obvonex.drivers.input.settings.SettingsActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        com.obvonex.drivers.input.settings.DeviceSettings result = new com.obvonex.drivers.input.settings.DeviceSettings();
        result.fromXML(shadowOf(activity).getResultIntent().getStringExtra(com.obvonex.drivers.input.settings.SettingsActivity.DEVICE_SETTINGS));
        assertEquals("/dev/input/event3", result.get("Port"));
        assertEquals("0D", result.get("Sfx"));
        assertEquals("", result.get("Pfx"));
    }
}
