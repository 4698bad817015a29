package com.obvonex.drivers.fptr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Loopback stand-in for the remote fiscal driver server (settings fprintRemoteDriverHost:Port,
 * default port 8123). It answers every command of FptrProxyClient with ResultCode 0 and echoes the
 * parameters it got, so the proxy's get_ properties read back what was sent.
 */
public class FptrDriverServer implements Runnable {
    private final ServerSocket server;
    private final java.util.List<Socket> clients = new java.util.concurrent.CopyOnWriteArrayList<Socket>();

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
                Map<String, Object> reply = new HashMap<String, Object>(params);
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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        new FptrDriverServer(port).run();
    }
}
