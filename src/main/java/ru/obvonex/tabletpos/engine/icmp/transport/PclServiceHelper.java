/*
 * Starts the PCL service with a package name and a pairing file name, binds to it, and once bound
 * registers a dynamic bridge on the port taken from AppSettings. bind() only binds after start()
 * reports success. The bound instance reaches this class through onConnected(), which the
 * connection calls and which then calls addBridge(). addBridge() therefore depends on that
 * callback having set the service field.
 */
package ru.obvonex.tabletpos.engine.icmp.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclservice.PclService;

import ru.obvonex.tabletpos.engine.AppSettings;

/**
 * Помощник-обертка для работы с PclService.
 * Использование:
 * - создать helper
 * - {@link #bind(Context)}
 * - {@link #unbind(Context)}
 */
public class PclServiceHelper implements PclCallback {

    /**
     * True only between a start that returned a component and a stop that succeeded.
     */
    private boolean started = false;

    private PclService service = null;
    private PclServiceConnection connection = null;

    /**
     * Запуск PCL-сервиса
     *
     * @return признак того, что сервис запущен
     */
    public boolean start(Context context) {

        Log.d("PCLServiceHelper", "call startService");

        // When already started the extras are not resent.
        if (started) return true;

        Log.d("PCLServiceHelper", "pclServiceActive not active");
        Intent srv_intent = new Intent(context, PclService.class);
        srv_intent.putExtra("PACKAGE_NAME", "ru.obvonex.tabletpos");
        srv_intent.putExtra("FILE_NAME", "pairing_addr.txt");

        // A null component name means the service could not be started; the method then returns
        // false and bind() does not bind.
        ComponentName cn = context.getApplicationContext().startService(srv_intent);
        if(cn != null) {
            started = true;
            Log.d("PCLServiceHelper", "pclServiceActive active");
        }else{
            Log.e("PCLServiceHelper", "service not started!");
        }

        return started;
    }

    /**
     * Остановка PCL-сервиса
     */
    public boolean stop(Context context) {
        if (!started) return started;

        Intent srv_intent = new Intent(context, PclService.class);
        boolean res = context.getApplicationContext().stopService(srv_intent);
        if(res) started = false;

        // Returns the new state, so true means the service is still running as far as this helper
        // knows.
        return started;
    }

    /**
     * Присоединение к сервису
     */
    public void bind(Context context) {
        if( start(context) ) {
            connection = new PclServiceConnection(this);
            context.bindService(new Intent(context, PclService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Отсоединение от сервиса
     */
    public void unbind(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            // unbindService() does not trigger onServiceDisconnected(), so the flag is cleared
            // here.
            connection.setConnected(false);
            connection = null;
        }
    }

    @Override
    public void onConnected() {
        service = connection.getService();
        // The bridge is added on every connection, using the port that AppSettings holds at that
        // moment.
        addBridge(AppSettings.getInstance().getIcmpArcusPort());
    }

    @Override
    public void onDisconnected() {

    }

    /**
     *  Добавление соответствия
     */
    public void addBridge(int port) {
        service.addDynamicBridge(port, 1);
    }

}
