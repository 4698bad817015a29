package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PCL service of the card terminal SDK (no registry serves it). The real service
 * keeps the Bluetooth link to the Ingenico terminal and bridges its TCP ports to the tablet; here
 * the terminal is the loopback IcmpTerminal stand-in, started on the bridged port.
 */
public class PclService extends Service {

    private final IBinder binder = new LocalBinder();
    private final Map<Integer, Integer> bridges = new HashMap<>();
    private final Map<Integer, IcmpTerminal> terminals = new HashMap<>();

    public class LocalBinder extends Binder {
        public PclService getService() {
            return PclService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Bridges a tablet TCP port to the terminal; returns 0 (done). */
    public int addDynamicBridge(int port, int direction) {
        if (!bridges.containsKey(port)) {
            IcmpTerminal terminal = new IcmpTerminal(port);
            terminals.put(port, terminal);
            Thread thread = new Thread(terminal, "icmp-terminal");
            thread.setDaemon(true);
            thread.start();
        }
        bridges.put(port, direction);
        return 0;
    }

    @Override
    public void onDestroy() {
        for (IcmpTerminal terminal : terminals.values()) {
            terminal.stop();
        }
        super.onDestroy();
    }
}
