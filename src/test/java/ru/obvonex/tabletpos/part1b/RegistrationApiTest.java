package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.CheckRequest;
import ru.obvonex.tabletpos.engine.api.ConfirmRequest;
import ru.obvonex.tabletpos.engine.api.RegisterRequest;
import ru.obvonex.tabletpos.licensing.LicenseManager;
import standin.signin.SignInServer;

/**
 * Job 3 rules: the device registers its phone on the sign-in stand-in, a wrong SMS code is
 * answered 401, the right one 200, and from then on check stops asking for registration.
 */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class RegistrationApiTest {

    private static SignInServer server;

    @BeforeClass
    public static void startServer() {
        server = SignInStandIn.get();
    }

    @Test
    public void phoneIsConfirmedOnlyWithTheSmsCode() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "00ff00ff00ff00ff");
        String deviceId = new LicenseManager(RuntimeEnvironment.getApplication()).getDeviceId();
        CheckRequest check = new CheckRequest(deviceId, BigDecimal.ZERO, BigDecimal.ZERO, "127.0.0.1:8080");

        assertTrue(ApiClient.service.check(check).execute().body().getShow());

        assertEquals(200, ApiClient.service.register(new RegisterRequest(deviceId, "79123456789")).execute().code());
        String code = server.lastCode(deviceId);
        assertNotNull(code);
        assertEquals("79123456789", server.phoneOf(deviceId));

        String wrong = code.equals("0000") ? "1111" : "0000";
        assertEquals(401, ApiClient.service.confirm(new ConfirmRequest(deviceId, wrong)).execute().code());
        assertTrue(ApiClient.service.check(check).execute().body().getShow());

        assertEquals(200, ApiClient.service.confirm(new ConfirmRequest(deviceId, code)).execute().code());
        assertFalse(ApiClient.service.check(check).execute().body().getShow());
    }
}
