package com.obvonex.drivers.fptr;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in for the remote fiscal driver server (settings fprintRemoteDriverHost:Port,
 * default port 8123). It answers every command of FptrProxyClient with ResultCode 0, echoes the
 * parameters it got, and adds the device state the app reads back: the session (opened by
 * OpenSession or any receipt or cash document, closed by the Z report, ReportType 1), the device's
 * date and time, line width and serial number. Each command is written with its parameters
 * to the Android log under the tag FptrDriverServer.
 */
public class FptrDriverServer implements Runnable {
    private static final String TAG = "FptrDriverServer";
    private final ServerSocket server;
    private volatile boolean sessionOpened;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public FptrDriverServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public static FptrDriverServer start(int port) throws IOException {
        FptrDriverServer s = new FptrDriverServer(port);
        Thread t = new Thread(s, "fptr-driver-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops the server and drops the open connections. */
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                clients.add(socket);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(Socket socket) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                String name = (String) in.readObject();
                Map<String, Object> params = (Map<String, Object>) in.readObject();
                Log.i(TAG, name + " " + new TreeMap<String, Object>(params));
                if (name.equals("OpenSession") || name.equals("OpenCheck") || name.equals("CashIncome") || name.equals("CashOutcome")) {
                    sessionOpened = true;
                } else if (name.equals("Report") && Integer.valueOf(1).equals(params.get("ReportType"))) {
                    sessionOpened = false;
                }
                Map<String, Object> reply = new HashMap<String, Object>(params);
                Calendar now = Calendar.getInstance();
                reply.put("Date", new Integer[]{now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)});
                reply.put("Time", new Integer[]{now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)});
                reply.put("SessionOpened", sessionOpened);
                reply.put("CharLineLength", 32);
                reply.put("SerialNumber", "00000001");
                reply.put("ResultCode", 0);
                reply.put("ResultDescription", "Ошибок нет");
                reply.put("Command", name);
                out.writeObject(reply);
                out.flush();
                out.reset();
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
