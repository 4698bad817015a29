package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvonex.drivers.fptr.settings.DeviceSettings;
import com.obvonex.drivers.paycard.settings.Arcus2SettingsActivity;
import com.obvonex.drivers.paycard.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 19: the card terminal driver settings travel as XML (PAYCARD_DEVICE_SETTINGS); the protocol
 * decides the extra settings screen and the driver's directory (PathAC).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaycardSettingsScreensTest {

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
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Arcus2SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadow.getResultIntent().getStringExtra(SettingsActivity.DEVICE_SETTINGS));
        assertEquals("13", result.get("Protocol"));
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
}
