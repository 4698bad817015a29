package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.screen.EnterPhoneActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.SmsVerificationActivity;
import standin.signin.SignInServer;

/** Job 3: the phone is registered on the sign-in stand-in and confirmed with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    private SignInServer server;

    @Before
    public void setUp() {
        server = SignInStandIn.get();
    }

    @Test
    public void phoneIsRegisteredAndConfirmedBySms() {
        // The start chain finds the device unregistered on the stand-in and opens the phone screen.
        Part1bEngine.deviceId();
        InitializationActivity init = Part1bEngine.startInit();
        Part1bEngine.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent phoneScreen = shadowOf(init).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), phoneScreen.getComponent().getClassName());
        EnterPhoneActivity enter = Part1bEngine.open(EnterPhoneActivity.class, phoneScreen);
        String deviceId = ((android.widget.TextView) enter.findViewById(R.id.text_device_id)).getText().toString();
        EditText phone = enter.findViewById(R.id.input_phone_number);
        phone.setText("79123456789");
        assertEquals("+7 (912) 345-67-89", phone.getText().toString());
        assertEquals(View.INVISIBLE, enter.findViewById(R.id.button_accept).getVisibility());
        ((CheckBox) enter.findViewById(R.id.checkbox_agree_to_info)).setChecked(true);
        enter.findViewById(R.id.button_accept).performClick();

        Part1bEngine.waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        Intent next = shadowOf(enter).getNextStartedActivity();
        assertEquals(SmsVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("79123456789", server.phoneOf(deviceId));

        SmsVerificationActivity sms = Part1bEngine.open(SmsVerificationActivity.class, next);
        EditText code = sms.findViewById(R.id.input_confirmation_code);
        String right = server.lastCode(deviceId);
        code.setText(right.equals("0000") ? "1111" : "0000");
        sms.findViewById(R.id.button_accept).performClick();
        Part1bEngine.waitFor(() -> sms.findViewById(R.id.text_with_error_connect).getVisibility() == View.VISIBLE);
        assertFalse(sms.isFinishing());
        assertFalse(AppSettings.getInstance().isEvotorSmsRegistered());

        code.setText(right);
        sms.findViewById(R.id.button_accept).performClick();
        Part1bEngine.waitFor(sms::isFinishing);
        assertEquals(5, shadowOf(sms).getResultCode());
        assertTrue(AppSettings.getInstance().isEvotorSmsRegistered());
    }
}
