package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;

import com.obvonex.drivers.fptr.FptrDriverServer;
import com.obvonex.drivers.fptr.FptrProxy;
import com.obvonex.drivers.fptr.IFptr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 19/11, remote driver path: the fiscal printer driver reached through FptrProxy on
 * fprintRemoteDriverHost:Port (loopback driver server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteFiscalDriverTest {

    private FptrProxy connect(FptrDriverServer server) {
        FptrProxy fptr = new FptrProxy();
        fptr.create(RuntimeEnvironment.getApplication());
        // as RemoteConnection.applySettings does with fprintRemoteDriverHost/Port
        fptr.put_DeviceSingleSetting("IPAddress", "127.0.0.1");
        fptr.put_DeviceSingleSetting("IPPort", server.getPort());
        fptr.ApplySingleSettings();
        return fptr;
    }

    @Test
    public void commandsRunOnTheRemoteDriver() throws Exception {
        FptrDriverServer server = FptrDriverServer.start(0);
        FptrProxy fptr = connect(server);
        assertEquals(0, fptr.put_DeviceEnabled(true));
        assertEquals(true, fptr.get_DeviceEnabled());
        assertEquals(0, fptr.OpenSession());
        assertEquals(0, fptr.get_ResultCode());
        fptr.destroy();
        server.close();
    }

    @Test
    public void commandWithoutConnectionFailsAsNotEnabled() {
        FptrProxy fptr = new FptrProxy();
        fptr.create(RuntimeEnvironment.getApplication());
        assertEquals(-1, fptr.OpenSession());
        assertEquals(-11, fptr.get_ResultCode());
    }

    @Test
    public void lostConnectionIsReportedOncePerEnable() throws Exception {
        FptrDriverServer server = FptrDriverServer.start(0);
        FptrProxy fptr = connect(server);
        final AtomicInteger reports = new AtomicInteger();
        fptr.put_ErrorHandler(new IFptr.ErrorHandler() {
            @Override
            public void onErrorOccurred(int code) {
                assertEquals(-21, code);
                reports.incrementAndGet();
            }
        });
        assertEquals(0, fptr.put_DeviceEnabled(true));
        assertEquals(0, fptr.OpenSession());
        server.close();
        // the server side of the open connection goes away with the server thread's socket
        for (int i = 0; i < 50 && fptr.OpenSession() == 0; i++) {
            Thread.sleep(50);
        }
        fptr.OpenSession();
        assertEquals(1, reports.get());
    }
}
