/*
 * Receives the bind result for the Arcus service and casts the binder to the service's own binder
 * type to get the instance. It relays connect and disconnect events to an ArcusCallback, which
 * reads the instance back through getService(). For that reason the instance is stored before the
 * callback fires.
 */
package ru.obvonex.tabletpos.engine.arcus;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.ips.arcus.ArcusService;

/**
 *  Класс связи с ArcusService.
 */
public class ArcusServiceConnection implements ServiceConnection {

    private ArcusCallback callback;
    private boolean connected;
    private ArcusService service;

    public ArcusServiceConnection(ArcusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the Arcus service's local binder; any other binder type throws
        // ClassCastException.
        ArcusService.ArcusBinder arcusBinder = (ArcusService.ArcusBinder) binder;
        service = arcusBinder.getService();
        connected = true;
        Log.d("ArcusServiceConnection", "onServiceConnected");
        callback.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        connected = false;
        service = null;
        Log.d("ArcusServiceConnection", "onServiceDisconnected");
        callback.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public ArcusService getService() {
        return service;
    }

}
