package ru.obvonex.tabletpos.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import standin.signin.SignInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program's start as Android would under Robolectric: each activity that a screen
 * starts is created and resumed, dialogs are answered, and the main looper is run while the
 * initialization worker waits on it.
 */
public final class StartChain {
    public static SignInServer signIn;

    /** The registration stand-in on loopback; ApiClient reads its address when first used. */
    public static void startSignIn() throws IOException {
        if (signIn == null) {
            signIn = new SignInServer();
            signIn.start();
            System.setProperty("tabletpos.api.url", signIn.baseUrl());
        }
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until activity finishes or starts another one, answering "no" to questions. */
    public static Intent runUntilDone(Activity activity, long timeoutMillis) throws InterruptedException {
        Intent next = settle(activity, timeoutMillis);
        if (next == null && !activity.isFinishing())
            throw new AssertionError("start chain did not settle: " + activity.getClass().getSimpleName());
        return next;
    }

    /** The screen activity starts next, or null when it finishes or waits for the user. */
    public static Intent settle(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View no = dialog.findViewById(R.id.button_no);
                if (no != null) no.performClick(); else dialog.dismiss();
            }
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (activity.isFinishing() || next != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Launcher to main menu: StartActivity, InitializationActivity (engine, database, settings),
     * the phone registration answered, then StartActivity again with its user logged in.
     */
    public static ActivityController<StartActivity> toMainMenu() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        grantLocation();
        ActivityController<StartActivity> start = launch(
                StartActivity.class, new Intent(app, StartActivity.class));
        Intent initIntent = shadowOf(start.get()).getNextStartedActivity();
        ActivityController<InitializationActivity> init =
                launch(InitializationActivity.class, initIntent);
        Intent registration = runUntilDone(init.get(), 60000);
        if (registration != null)
            shadowOf(init.get()).receiveResult(registration, Activity.RESULT_OK, null);
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private StartChain() {
    }
}
