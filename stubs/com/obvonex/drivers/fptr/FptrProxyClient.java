package com.obvonex.drivers.fptr;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the client of the remote fiscal driver (FPrint driver library, no registry serves it).
 * Each call sends the command name and its parameter map over TCP (Java serialization) and reads
 * the reply map (ResultCode, ResultDescription and the command's outputs). The loopback
 * FptrDriverServer answers it.
 */
public class FptrProxyClient {
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    public boolean connect(String host, int port) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(120000);
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
            return true;
        } catch (IOException e) {
            disconnect();
            return false;
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        socket = null;
    }

    public synchronized Object call(String name, Map<String, Object> params)
            throws NoConnectionException, ConnectionLostException, ServerExchangeError {
        if (!isConnected()) throw new NoConnectionException();
        try {
            out.writeObject(name);
            out.writeObject(new HashMap<String, Object>(params));
            out.flush();
            Object reply = in.readObject();
            if (!(reply instanceof Map)) throw new ServerExchangeError("bad reply");
            return reply;
        } catch (EOFException e) {
            disconnect();
            throw new ConnectionLostException(e.getMessage());
        } catch (IOException e) {
            disconnect();
            throw new ConnectionLostException(e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new ServerExchangeError(e.getMessage());
        }
    }
}
