package ru.obvonex.tabletpos.part1b;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.ConfirmRequest;
import ru.obvonex.tabletpos.engine.api.RegisterRequest;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import standin.signin.SignInServer;

/** Test helper: brings the engine up through the app's own InitializationActivity. */
final class Part1bEngine {
    private Part1bEngine() {
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Engine up, the device already registered on the sign-in stand-in. */
    static void start() {
        String deviceId = deviceId();
        SignInServer server = SignInStandIn.get();
        try {
            ApiClient.service.register(new RegisterRequest(deviceId, "79000000000")).execute();
            ApiClient.service.confirm(new ConfirmRequest(deviceId, server.lastCode(deviceId))).execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        InitializationActivity init = startInit();
        waitFor(init::isFinishing);
    }

    static String deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return new ru.obvonex.tabletpos.licensing.LicenseManager(RuntimeEnvironment.getApplication()).getDeviceId();
    }

    /** Starts InitializationActivity, the app's start chain (engine, database, registration check). */
    static InitializationActivity startInit() {
        SignInStandIn.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(InitializationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InitializationActivity.class).putExtra("CAN_CREATE_DEMO_DB", false)).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup().get();
    }
}
