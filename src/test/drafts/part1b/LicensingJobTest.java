package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.LicensingActivity;

/**
 * Job 4: the licence screen shows the device id; a licence sent to the activation socket (port
 * 6000) is stored but cannot be decoded, so it stays inactive and the app stays in its limited mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingJobTest {

    @Before
    public void setUp() {
        Part1bEngine.start();
        assertTrue(SessionManager.getInstance().authenticate("1", null));
    }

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
                if (attempt > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void aLicenceSentToTheSocketStaysInactive() throws Exception {
        LicensingActivity screen = Part1bEngine.open(LicensingActivity.class, null);
        TextView deviceId = screen.findViewById(R.id.device_id);
        assertTrue(deviceId.getText().toString().matches("[0-9A-Za-z]{12}(-[0-9A-Za-z]{1,12})+"));

        assertTrue(send("<getProducts ver=\"1\"/>").contains("<productId>9001</productId>"));
        assertTrue(send("<addLicense ver=\"2\"/>").contains("code=\"1\""));

        byte[] licence = LicensingRulesTest.licenceFile("L;4;1;9001;TabletPOS;0;t;0;d;01020304;", 300);
        String data = Base64.encodeToString(licence, Base64.NO_WRAP);
        String answer = send("<addLicense ver=\"1\"><fileName>lic_sent.dat</fileName><data>" + data + "</data></addLicense>");
        assertTrue(answer, answer.startsWith("<response ver=\"1\""));
        Part1bEngine.waitFor(() -> true);
        // No "activated" message: the licence does not give the BASE feature.
        assertFalse(screen.getString(R.string.licensing_a_text_license_activated).equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.button_refresh_list).performClick();
        ListView list = screen.findViewById(R.id.list);
        Part1bEngine.waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(screen.getString(R.string.licensing_a_text_not_active_license),
                ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
