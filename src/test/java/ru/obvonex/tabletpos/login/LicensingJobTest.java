/*
 * Drives the app from the main menu through the service screen to the licensing screen, then sends
 * a licence to the activation socket and checks the screen's list. The send helper is the only way
 * to reach that socket: it writes one XML request, reads one reply and retries while the
 * connection is refused. The licence bytes come from LicensingRulesTest.licenceFile, so the header
 * that LicensingRulesTest expects to be refused is the one the list must show as refused here.
 * RegistrationJobTest.waitFor drains the main looper until the refreshed list holds the row.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.screen.LicensingActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * Service, licensing: the screen shows the device id; a licence sent to the activation
 * socket (port 6000) is stored, and the screen lists it refused: its error, inactive.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingJobTest {

    /**
     * Runs once before the class's tests, so what StartChain.startSignIn sets up is shared by all
     * of them.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    static String send(String xml) throws Exception {
        // A refused connection is retried because the listener may not be up yet. Attempts 0
        // through 101 try to connect, with 100 ms sleeps between them, so after about 10 seconds
        // the last ConnectException is rethrown.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 6000)) {
                // A reply that never comes fails the read after 10 seconds instead of hanging the
                // run.
                socket.setSoTimeout(10000);
                OutputStream out = socket.getOutputStream();
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                // Only one read is made, so the whole reply must arrive within the first 4096
                // bytes.
                int n = in.read(buffer);
                return new String(buffer, 0, n, StandardCharsets.UTF_8);
            } catch (ConnectException e) {
                if (attempt > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void aLicenceSentToTheSocketIsRefused() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        menu.get().findViewById(R.id.button_service).performClick();
        ServiceActivity service = StartChain.launch(ServiceActivity.class, shadowOf(menu.get()).getNextStartedActivity()).get();
        View licensing = service.findViewById(R.id.button_licensing);
        assertTrue(licensing.isEnabled());
        licensing.performClick();
        LicensingActivity screen = StartChain.launch(LicensingActivity.class, shadowOf(service).getNextStartedActivity()).get();
        String deviceId = ((TextView) screen.findViewById(R.id.device_id)).getText().toString();
        // The device id has twelve letters or digits, then one or more dash-separated groups of
        // one to twelve. LicensingRulesTest checks LicenseManager's id against the same pattern.
        assertTrue(deviceId, deviceId.matches("[0-9A-Za-z]{12}(-[0-9A-Za-z]{1,12})+"));
        ListView list = screen.findViewById(R.id.list);
        // The list starts empty, so the single row seen later can only come from the licence sent
        // below.
        assertEquals(0, list.getAdapter().getCount());

        // The product id 9001 in this reply is the number written into the licence header further
        // down.
        assertTrue(send("<getProducts ver=\"1\"/>").contains("<productId>9001</productId>"));
        // An addLicense request with a file name but no data gets code="1". The full request below
        // gets code="0".
        assertTrue(send("<addLicense ver=\"1\"><fileName>lic_x.dat</fileName></addLicense>").contains("code=\"1\""));
        // The file is the header, 300 body bytes and a correct CRC, so the refusal seen on screen
        // is not a checksum failure.
        byte[] licence = LicensingRulesTest.licenceFile("L;4;1;9001;TabletPOS;0;t;0;d;01020304;", 300);
        assertTrue(send("<addLicense ver=\"1\"><fileName>lic_sent.dat</fileName><data>"
                + Base64.encodeToString(licence, Base64.NO_WRAP) + "</data></addLicense>").contains("code=\"0\""));

        // The list is filled only on refresh, and the refresh finishes asynchronously, hence the
        // wait for exactly one row.
        screen.findViewById(R.id.button_refresh_list).performClick();
        RegistrationJobTest.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("lic_sent.dat", ((TextView) row.findViewById(R.id.text_item)).getText().toString());
        // The stored file shows the same decode error that LicensingRulesTest gets for this
        // header, and its status text marks it as not active.
        assertEquals(LicenseError.CANT_DECODE_LICENSE.toString(), ((TextView) row.findViewById(R.id.sn_item)).getText().toString());
        assertEquals(screen.getString(R.string.licensing_a_text_not_active_license),
                ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
