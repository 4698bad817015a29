/*
 * Receives the bind result for the PCL service, takes the instance from its local binder, and
 * relays connect and disconnect events to a PclCallback, which reads the instance back through
 * getService(). The instance and the connected flag are set before the connect callback fires and
 * cleared before the disconnect callback fires.
 */
package ru.obvonex.tabletpos.engine.icmp.transport;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.pclservice.PclService;

/**
 *  Класс связи с PclService.
 */
class PclServiceConnection implements ServiceConnection {

    private PclCallback callback;
    private boolean connected;
    private PclService service;

    public PclServiceConnection(PclCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the service's local binder; any other binder type throws
        // ClassCastException.
        PclService.LocalBinder arcusBinder = (PclService.LocalBinder) binder;
        service = arcusBinder.getService();
        connected = true;
        Log.d("PclServiceConnection", "onServiceConnected");
        callback.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        connected = false;
        service = null;
        Log.d("PclServiceConnection", "onServiceDisconnected");
        callback.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public PclService getService() {
        return service;
    }

}
