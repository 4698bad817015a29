/*
 * Checks LicenseManager and LicenseDecoder directly, without any screen. It covers the limits with
 * no licence, the device id and its fallback, storing and removing a licence file, and the error
 * for each malformed header. setUp gives every test the same ANDROID_ID, from which the device id
 * comes until a test clears it. licenceFile builds exact files whose CRC is computed with
 * LicenseCodec.checksum, so changing one header field or one byte reaches exactly one error;
 * LicensingJobTest reuses it. decode runs the checkers from LicenseManager.LICENSE_CHECKERS and
 * asserts that no licence info came back before it returns the error.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import ru.obvonex.tabletpos.licensing.LicenseCodec;
import ru.obvonex.tabletpos.licensing.LicenseDecoder;
import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.licensing.LicenseManager;
import ru.obvonex.tabletpos.licensing.model.LicenseHolder;
import ru.obvonex.tabletpos.licensing.model.LicenseType;

/**
 * Licensing rules: with no licence the app is limited (amounts above 10 are cut to 10), and every
 * licence file is refused with an error, each bad header with its own error.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class LicensingRulesTest {

    /**
     * Set again before each test by setUp.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes the device id repeat between managers.
        // withoutAndroidIdTheInstallationIdIsUsed clears it to reach the other path.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** A licence file: header, body, then the CRC-32 of both, big-endian. */
    static byte[] licenceFile(String header, int bodyLength) {
        // The CRC covers the header and body together, so both go into one stream before it is
        // computed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = header.getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        for (int i = 0; i < bodyLength; i++) {
            // write(int) keeps only the low 8 bits, so the body is a fixed, repeatable pattern: i
            // = 37 gives 259, which is stored as 3.
            out.write(i * 7);
        }
        byte[] data = out.toByteArray();
        // The checksum covers data.length bytes, which is everything except the four CRC bytes
        // appended next.
        int crc = LicenseCodec.checksum(data, data.length);
        // The unsigned shifts, with write keeping only the low byte, put the CRC out big-endian: a
        // CRC of 0x12345678 becomes the bytes 12 34 56 78.
        out.write(crc >>> 24);
        out.write(crc >>> 16);
        out.write(crc >>> 8);
        out.write(crc);
        return out.toByteArray();
    }

    private static LicenseError decode(byte[] data) {
        // A new decoder is made for each call, using the same checker list that LicenseManager
        // exposes.
        LicenseHolder holder = new LicenseDecoder(LicenseManager.LICENSE_CHECKERS).decode(data);
        // Every input here must fail, so decoded info would mean a bad file was accepted.
        assertNull(holder.getInfo());
        return holder.getError();
    }

    @Test
    public void withoutLicenceTheAppIsLimited() {
        LicenseManager manager = new LicenseManager(context);
        assertEquals(0, manager.getLicenseCount());
        assertFalse(manager.hasFeature(LicenseType.BASE));
        // An amount above the limit comes back as exactly BigDecimal.TEN, while 9.99 is returned
        // unchanged.
        assertEquals(BigDecimal.TEN, manager.applyLimit(new BigDecimal("150.50")));
        assertEquals(new BigDecimal("9.99"), manager.applyLimit(new BigDecimal("9.99")));
        // The device id: 12-character groups joined by dashes.
        assertNotNull(manager.getDeviceId());
        assertTrue(manager.getDeviceId(), manager.getDeviceId().matches("[0-9A-Za-z]{12}(-[0-9A-Za-z]{1,12})+"));
        // A second manager on the same context yields the same id.
        assertEquals(manager.getDeviceId(), new LicenseManager(context).getDeviceId());
    }

    @Test
    public void withoutAndroidIdTheInstallationIdIsUsed() {
        String byAndroidId = new LicenseManager(context).getDeviceId();
        // With ANDROID_ID removed, the manager falls back to an id that differs from the first one
        // and stays the same across new managers.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String byInstallation = new LicenseManager(context).getDeviceId();
        assertNotNull(byInstallation);
        assertFalse(byInstallation.equals(byAndroidId));
        assertEquals(byInstallation, new LicenseManager(context).getDeviceId());
    }

    @Test
    public void anInstalledLicenceFileIsRefused() {
        LicenseManager manager = new LicenseManager(context);
        byte[] file = licenceFile("L;4;1;9001;TabletPOS;0;t;0;d;01020304;", 300);

        // addLicense stores the file even though decoding it fails, so the count and file name
        // reflect the stored file.
        assertTrue(manager.addLicense("lic_test.dat", file, false));

        assertEquals(1, manager.getLicenseCount());
        assertEquals("lic_test.dat", manager.getLicenseFileName(0));
        assertFalse(manager.hasValidLicense(0));
        assertEquals(LicenseError.CANT_DECODE_LICENSE.toString(), manager.getLicenseDescription(0));
        assertFalse(manager.hasFeature(LicenseType.BASE));
        // The refused licence grants no feature, so 11 is still cut to 10.
        assertEquals(BigDecimal.TEN, manager.applyLimit(new BigDecimal("11")));

        // Removing index 0 brings the count back to zero.
        assertTrue(manager.removeLicense(0));
        assertEquals(0, manager.getLicenseCount());
    }

    @Test
    public void eachBadHeaderHasItsError() {
        // A null array gives INCORRECT_DATA.
        assertEquals(LicenseError.INCORRECT_DATA, decode(null));
        // Each of these three headers differs from the valid one in a single field: the leading
        // letter, the second field (3 instead of 4), and the product number (5000 instead of
        // 9001).
        assertEquals(LicenseError.INCORRECT_LICENSE_FORMAT, decode(licenceFile("X;4;1;9001;n;0;t;0;d;01;", 200)));
        assertEquals(LicenseError.INCORRECT_LICENSE_VERSION, decode(licenceFile("L;3;1;9001;n;0;t;0;d;01;", 200)));
        assertEquals(LicenseError.LICENSE_NOT_FOR_TABLET_POS, decode(licenceFile("L;4;1;5000;n;0;t;0;d;01;", 200)));

        // This header is 24 bytes long, so index 40 lies in the body. Flipping its lowest bit
        // leaves the header readable, but the data no longer matches the stored CRC.
        byte[] corrupted = licenceFile("L;4;1;9002;n;0;t;0;d;01;", 200);
        corrupted[40] ^= 1;
        assertEquals(LicenseError.INCORRECT_LICENSE_CRC, decode(corrupted));
    }
}
