package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.obvonex.tabletpos.engine.EmulatorEngine;
import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.licensing.LicenseSocketServer;
import ru.obvonex.tabletpos.licensing.model.LicenseType;

/**
 * Job 4 through the app's licence engine and its activation socket on port 6000: the device has an
 * id, the licence sent in is kept but refused (it cannot be decoded), so BASE stays off and amounts
 * stay limited to 10.
 */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LicenceActivationTest {

    private static String send(String xml) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 6000)) {
                socket.setSoTimeout(10000);
                OutputStream out = socket.getOutputStream();
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int n = in.read(buffer);
                return new String(buffer, 0, n, StandardCharsets.UTF_8);
            } catch (java.net.ConnectException e) {
                if (attempt > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void aLicenceSentToTheSocketIsRefused() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        EmulatorEngine engine = new EmulatorEngine(RuntimeEnvironment.getApplication());
        assertFalse(engine.checkLicense(LicenseType.BASE));
        engine.reset();
        assertNotNull(engine.getDeviceId());
        assertFalse(engine.checkLicense(LicenseType.BASE));
        assertEquals(BigDecimal.TEN, engine.roundAmount(new BigDecimal("250")));

        final List<Boolean> results = new CopyOnWriteArrayList<>();
        LicenseSocketServer server = new LicenseSocketServer();
        server.setLicenseManager(engine);
        server.setListener(results::add);
        server.start();
        try {
            assertTrue(send("<getProducts ver=\"1\"/>").contains("<productId>9001</productId>"));
            assertTrue(send("<addLicense ver=\"1\"><fileName>lic_x.dat</fileName></addLicense>").contains("code=\"1\""));

            byte[] licence = LicensingRulesTest.licenceFile("L;4;1;9001;TabletPOS;0;t;0;d;01020304;", 300);
            send("<addLicense ver=\"1\"><fileName>lic_sent.dat</fileName><data>"
                    + Base64.encodeToString(licence, Base64.NO_WRAP) + "</data></addLicense>");
        } finally {
            server.interrupt();
        }

        assertEquals(1, results.size());
        assertEquals(1, engine.getLicenseCount());
        assertEquals("lic_sent.dat", engine.getLicenseName(0));
        assertFalse(engine.isLicenseActive(0));
        assertEquals(LicenseError.CANT_DECODE_LICENSE.toString(), engine.getLicenseSerial(0));
        assertFalse(engine.checkLicense(LicenseType.BASE));
        assertEquals(BigDecimal.TEN, engine.roundAmount(new BigDecimal("11")));
    }
}
