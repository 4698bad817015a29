/*
 * Checks how SocketTransport turns a TCP byte stream into barcode messages. A loopback server
 * socket plays the scanner side, the transport connects to its port, and every reported message is
 * appended to a list. The test writes raw frames, polls until two codes arrive, then checks their
 * order and text.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.transport.DriverListener;
import ru.obvonex.tabletpos.engine.transport.SocketTransport;

/**
 * The framing of the TCP barcode scanner (the screen path is BarcodeInputJobTest): codes come
 * as 0x01, length big-endian, UTF-8; a long code arrives whole and an empty frame is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcpScannerTest {

    private ServerSocket scanner;
    private SocketTransport transport;
    private final List<String> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and a backlog of one is enough for the single transport
        // connection.
        scanner = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        transport = new SocketTransport("127.0.0.1", scanner.getLocalPort());
        transport.setListener(new DriverListener() {
            @Override
            public void onMessage(String message) {
                codes.add(message);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        transport.stop();
        scanner.close();
    }

    /**
     * Writes the length as two bytes, high byte first. For a 300-byte body, 300 / 256 = 1 and 300
     * % 256 = 44, so the header is 1, 1, 44.
     */
    private static byte[] frame(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[body.length + 3];
        frame[0] = 1;
        frame[1] = (byte) (body.length >> 8);
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        return frame;
    }

    /**
     * Waits up to 100 rounds of 50 ms, about five seconds, and idles the main looper each round so
     * that work posted to it runs. On timeout it simply returns, and the size assertion then
     * reports the shortfall.
     */
    private void awaitCodes(int count) throws InterruptedException {
        for (int i = 0; i < 100 && codes.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void longCodeIsDeliveredWholeAndEmptyFrameIsSkipped() throws Exception {
        StringBuilder mark = new StringBuilder();
        for (int i = 0; i < 150; i++) mark.append("ж"); // 300 bytes in UTF-8
        Socket socket = scanner.accept();
        OutputStream out = socket.getOutputStream();
        // A zero-length frame must yield no message, so the long code has to be the first entry.
        out.write(new byte[]{1, 0, 0});
        out.write(frame(mark.toString()));
        out.write(frame("2000000000015"));
        out.flush();
        awaitCodes(2);
        assertEquals(2, codes.size());
        assertEquals(mark.toString(), codes.get(0));
        assertEquals("2000000000015", codes.get(1));
        socket.close();
    }
}
