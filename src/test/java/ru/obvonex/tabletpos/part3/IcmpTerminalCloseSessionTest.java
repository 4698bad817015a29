package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alnolix.ips.arcus.ArcusService;
import com.alnolix.ips.arcus.ParametersHelper;
import com.alnolix.ips.arcus.UserAuthICMP;
import com.alnolix.pclservice.PclService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import ru.obvonex.tabletpos.engine.ItemList;
import ru.obvonex.tabletpos.engine.arcus.ArcusMessagesReceiver;

/**
 * Job 17: closing the session of the ICMP payment terminal over the Arcus channel. The app is the
 * Arcus host (ArcusService on icmpArcusPort); the terminal, bridged by the PCL service, connects,
 * runs the close-session operation and sends its slip and response code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IcmpTerminalCloseSessionTest {

    @Test
    public void closeSessionOnTerminalReturnsApprovedSlip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ParametersHelper.initParameters(app, "ISO");
        ArcusService service = Robolectric.buildService(ArcusService.class,
                new Intent().putExtra(ArcusService.EXTRA_PORT, port)).create().startCommand(0, 1).get();
        new PclService().addDynamicBridge(port, 1);

        ItemList printBuffer = new ItemList();
        ArcusMessagesReceiver receiver = new ArcusMessagesReceiver(printBuffer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ArcusService.ACTION_PRINT);
        filter.addAction(ArcusService.ACTION_END_TRANSACTION);
        filter.addAction(ArcusService.ACTION_STORERC);
        app.registerReceiver(receiver, filter);

        for (int i = 0; i < 100 && !service.isTerminalConnected(); i++) Thread.sleep(50);
        assertTrue(service.isTerminalConnected());
        Thread.sleep(300); // the terminal's ping is answered before the transaction starts

        UserAuthICMP auth = new UserAuthICMP();
        auth.operType = UserAuthICMP.OPER_TYPE_CLOSE_SESSION;
        service.startTransaction(auth);
        for (int i = 0; i < 200 && !receiver.isTransactionEnded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(receiver.isTransactionEnded());
        assertTrue(auth.isOperationConfirmed());
        assertEquals("Одобрено", auth.responseCodeDescription);
        assertTrue(printBuffer.getItems().contains("СВЕРКА ИТОГОВ"));
        service.onDestroy();
    }

    @Test
    public void terminalTagsFillRrnAndTerminalId() throws Exception {
        java.io.ByteArrayOutputStream command = new java.io.ByteArrayOutputStream();
        command.write("SETTAGS:".getBytes("CP1251"));
        command.write(new byte[]{0x1F, 0x03, 12});
        command.write("000000123456".getBytes("CP1251"));
        command.write(new byte[]{(byte) 0x9F, 0x1C, 8});
        command.write("10293847".getBytes("CP1251"));
        UserAuthICMP auth = new UserAuthICMP();
        new com.alnolix.ips.arcus.command.Settags(command.toByteArray(), auth);
        assertEquals("000000123456", auth.rrn);
        assertEquals("10293847", auth.terminalID);
    }

    @Test
    public void unknownResponseCodeIsKeptAndNotConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        ParametersHelper.initParameters(app, "ISO");
        UserAuthICMP auth = new UserAuthICMP();
        new com.alnolix.ips.arcus.command.StoreRC(app, "STORERC:123".getBytes(), auth);
        assertEquals("123", auth.responseCode);
        assertTrue(!auth.isOperationConfirmed());
    }
}
