/*
 * Runs the first start against the SignInServer returned by SignInStandIn.get() in two cases:
 * registration by phone and SMS code, and a sign-in server that cannot be reached. waitFor is the
 * shared wait loop, also used by LicensingJobTest, and drains the main looper between checks so
 * asynchronous answers reach the screens. startUntil and shownMessage build on it to push the
 * start past its yes/no dialogs and to read the message on screen. The second case points
 * ApiClient.service at a closed port and clears the registered flag, restoring both in finally.
 * Results go back up the chain by hand with receiveResult: SMS screen, then phone screen, then
 * initialization.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.TabletApi;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.EnterPhoneActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.SmsVerificationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import standin.signin.SignInServer;

/**
 * The first start finds the device unregistered on the sign-in stand-in; the phone is
 * registered, a wrong SMS code is refused, the right one confirms it and the start goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    /**
     * Polls for up to 30 seconds, then fails with AssertionError("timed out"). Each round runs
     * what is queued on the main looper, so callbacks from background work reach the UI, then
     * sleeps 20 ms to let that work continue.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void phoneIsRegisteredAndConfirmedBySms() throws Exception {
        SignInServer server = SignInStandIn.get();
        // Location is granted before StartActivity launches.
        StartChain.grantLocation();
        ActivityController<StartActivity> start = StartChain.launch(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        InitializationActivity init = StartChain.launch(InitializationActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).get();
        // The start's checks end on the phone entry screen, so the device is not yet registered on
        // the server.
        Intent phoneScreen = StartChain.runUntilDone(init, 60000);
        assertEquals(EnterPhoneActivity.class.getName(), phoneScreen.getComponent().getClassName());

        EnterPhoneActivity enter = StartChain.launch(EnterPhoneActivity.class, phoneScreen).get();
        String deviceId = ((TextView) enter.findViewById(R.id.text_device_id)).getText().toString();
        assertFalse(deviceId.isEmpty());
        EditText phone = enter.findViewById(R.id.input_phone_number);
        ((CheckBox) enter.findViewById(R.id.checkbox_agree_to_info)).setChecked(true);
        // An incomplete number is not sent.
        phone.setText("7912345");
        // With agreement checked, the incomplete number gets the input error, and no screen
        // follows within 500 ms.
        enter.findViewById(R.id.button_accept).performClick();
        assertEquals(enter.getString(R.string.enter_phone_a_input_error), String.valueOf(phone.getError()));
        assertEquals(null, StartChain.settle(enter, 500));
        // The server holds no phone for this device, so nothing was sent.
        assertEquals(null, server.phoneOf(deviceId));
        ((CheckBox) enter.findViewById(R.id.checkbox_agree_to_info)).setChecked(false);

        phone.setText("79123456789");
        // Typing the full digits masks them in the field. Because the box was just unchecked,
        // accept stays hidden until it is checked again.
        assertEquals("+7 (912) 345-67-89", phone.getText().toString());
        assertEquals(View.INVISIBLE, enter.findViewById(R.id.button_accept).getVisibility());
        ((CheckBox) enter.findViewById(R.id.checkbox_agree_to_info)).setChecked(true);
        enter.findViewById(R.id.button_accept).performClick();
        // The complete number is sent, and the SMS screen follows. The server stores the bare
        // digits, without the mask.
        Intent smsScreen = StartChain.runUntilDone(enter, 20000);
        assertEquals(SmsVerificationActivity.class.getName(), smsScreen.getComponent().getClassName());
        assertEquals("79123456789", server.phoneOf(deviceId));
        // lastCode is the code the server issued for this device, and it is the one typed the
        // second time.
        String right = server.lastCode(deviceId);
        assertNotNull(right);

        SmsVerificationActivity sms = StartChain.launch(SmsVerificationActivity.class, smsScreen).get();
        EditText code = sms.findViewById(R.id.input_confirmation_code);
        // Whichever of 0000 and 1111 differs from the right code is typed, so the first try is
        // always wrong.
        code.setText(right.equals("0000") ? "1111" : "0000");
        sms.findViewById(R.id.button_accept).performClick();
        // The check is answered asynchronously, so the wait is for the error text to become
        // visible.
        waitFor(() -> sms.findViewById(R.id.text_with_error_connect).getVisibility() == View.VISIBLE);
        assertEquals(sms.getString(R.string.phone_number_input_error_sms_wrong),
                ((TextView) sms.findViewById(R.id.text_with_error_connect)).getText().toString());
        assertFalse(sms.isFinishing());
        // A wrong code leaves the screen open and the SMS-registered flag unset.
        assertFalse(AppSettings.getInstance().isEvotorSmsRegistered());

        code.setText(right);
        sms.findViewById(R.id.button_accept).performClick();
        waitFor(sms::isFinishing);
        // The right code finishes the screen with result code 5 and sets the flag. The same 5 is
        // then handed to the phone screen.
        assertEquals(5, shadowOf(sms).getResultCode());
        assertTrue(AppSettings.getInstance().isEvotorSmsRegistered());

        // The answers go back up the chain, and the start reaches the main menu.
        shadowOf(enter).receiveResult(smsScreen, 5, null);
        assertTrue(enter.isFinishing());
        shadowOf(init).receiveResult(phoneScreen, Activity.RESULT_OK, null);
        assertTrue(init.isFinishing());
        // With the chain finished, resuming the menu starts no further screen and leaves a user
        // logged in.
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(start.get()).getNextStartedActivity());
        assertNotNull(SessionManager.getInstance().getCurrent());
    }

    /** Runs the start, answering its questions "no" as StartChain does, until it finishes or shows message. */
    static void startUntil(Activity init, String message) throws InterruptedException {
        // Each round clicks button_no on any dialog that is showing. The wait ends when init
        // finishes or the given message is on screen, within waitFor's 30 seconds.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View no = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.button_no);
            if (no != null) no.performClick();
            return init.isFinishing() || message.equals(shownMessage());
        });
    }

    /** The text of the message dialog on screen, or null. */
    static String shownMessage() {
        // Only a showing dialog counts. A dismissed one, or one without tv_message, gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void unreachableSignInServerAsksForInternetAndTriesAgain() throws Exception {
        // Called for the same setup as the first case; its server is not used here.
        SignInStandIn.get();
        // Kept so the working client can be put back in finally.
        TabletApi reachable = ApiClient.service;
        // Nothing listens on this loopback port, so the registration check cannot connect.
        int closedPort;
        // Port 0 asks for any free loopback port. The socket closes at the end of the try, so the
        // port is known and nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Same Gson converter, but the base URL points at the closed port, so every API call fails
        // to connect.
        ApiClient.service = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/api/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(TabletApi.class);
        // The device the other case registered starts again as a first start.
        boolean registered = AppSettings.getInstance().isEvotorSmsRegistered();
        if (registered) AppSettings.getInstance().setEvotorSmsRegistered(false);
        try {
            StartChain.grantLocation();
            ActivityController<StartActivity> start = StartChain.launch(StartActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
            InitializationActivity init = StartChain.launch(InitializationActivity.class,
                    shadowOf(start.get()).getNextStartedActivity()).get();
            String needInternet = init.getString(R.string.initialization_a_need_internet_caption);
            // Answers every question with no until the need-internet message shows or init
            // finishes.
            startUntil(init, needInternet);
            // Without registration, the start must not go on.
            assertFalse("the start went on unregistered", init.isFinishing());
            assertFalse(AppSettings.getInstance().isEvotorSmsRegistered());

            // Closing the message tries again; the server is still out of reach, so it comes back.
            Dialog first = ShadowDialog.getLatestDialog();
            // Closing the message with button_done starts another try.
            first.findViewById(R.id.button_done).performClick();
            // The wait needs a different dialog object carrying the same message, which proves a
            // second try failed. Otherwise the first dialog would satisfy it at once.
            waitFor(() -> init.isFinishing()
                    || ShadowDialog.getLatestDialog() != first && needInternet.equals(shownMessage()));
            assertFalse(init.isFinishing());
            // No next screen was started.
            assertEquals(null, shadowOf(init).getNextStartedActivity());
        } finally {
            // Restored in finally, so the other case and any later run get the working client and
            // the original flag.
            ApiClient.service = reachable;
            if (registered) AppSettings.getInstance().setEvotorSmsRegistered(true);
        }
    }
}
