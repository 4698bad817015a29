package com.alnolix.pclservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * Stand-in for the Ingenico terminal that the PCL service bridges to the tablet (no device here):
 * it connects to the app's Arcus server on the bridged loopback port, answers the ping, and for
 * each transaction the app starts (operation type, index, currency, amount separated by 0x1B) it
 * sends the slip lines (PRINT:), the amount tag (SETTAGS:), an approval (STORERC:000) and the end of
 * the transaction (ENDTR),
 * each as a frame 0x01, length (2 bytes), CP1251 text, waiting for the app's "OK" in between.
 */
public class IcmpTerminal implements Runnable {
    private static final Charset CP1251 = Charset.forName("CP1251");
    private final int port;
    private volatile boolean running = true;

    public IcmpTerminal(int port) {
        this.port = port;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                socket.setSoTimeout(500);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                out.write("eth_ping".getBytes(CP1251));
                out.flush();
                while (running) {
                    byte[] data = read(in);
                    if (data == null || data.length < 3 || data[0] != 0x01) continue;
                    String[] fields = new String(data, 3, data.length - 3, CP1251).split("\u001b", -1);
                    String opType = fields.length > 0 ? fields[0] : "";
                    String amount = fields.length > 3 ? fields[3] : "";
                    if ("9".equals(opType)) {
                        send(in, out, "PRINT:СВЕРКА ИТОГОВ");
                        send(in, out, "PRINT:ИТОГИ СОВПАЛИ");
                    } else {
                        send(in, out, "PRINT:" + ("1".equals(opType) ? "ОТМЕНА" : "ОПЛАТА/ВОЗВРАТ"));
                        send(in, out, "PRINT:СУММА " + amount);
                    }
                    send(in, out, "PRINT:ОДОБРЕНО");
                    send(in, out, settags(amount));
                    send(in, out, "STORERC:000");
                    send(in, out, "ENDTR");
                }
            } catch (IOException e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        try {
            n = in.read(buffer);
        } catch (SocketTimeoutException e) {
            return null;
        }
        if (n < 0) throw new IOException("closed");
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        return data;
    }

    /** The transaction's tags: the amount (9F02) as 6 BCD bytes, as the terminal reports it. */
    private static byte[] settags(String amount) {
        String digits = String.format("%12s", amount.replaceAll("[^0-9]", "")).replace(' ', '0');
        byte[] command = new byte["SETTAGS:".length() + 3 + 6];
        System.arraycopy("SETTAGS:".getBytes(CP1251), 0, command, 0, 8);
        command[8] = (byte) 0x9F;
        command[9] = 0x02;
        command[10] = 6;
        for (int i = 0; i < 6; i++) {
            command[11 + i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return command;
    }

    private static void send(InputStream in, OutputStream out, String text) throws IOException {
        send(in, out, text.getBytes(CP1251));
    }

    private static void send(InputStream in, OutputStream out, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = 0x01;
        frame[1] = (byte) (payload.length / 256);
        frame[2] = (byte) (payload.length % 256);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        out.write(frame);
        out.flush();
        // the app answers each command ("OK"); wait for it so frames arrive one by one
        for (int i = 0; i < 20 && read(in) == null; i++) { }
    }
}
