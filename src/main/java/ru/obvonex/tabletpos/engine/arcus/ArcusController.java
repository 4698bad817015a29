/*
 * Starts the Arcus service with a port extra, binds to it, and forwards transaction calls to the
 * bound instance. bind() calls start() first, so a failed start means no binding takes place. The
 * connection then calls onConnected(), which is the only place the service field is set.
 * startTransaction() and notifyTerminalDisconnected() use that field directly, while
 * isTerminalConnected() reports false until it is set.
 */
package ru.obvonex.tabletpos.engine.arcus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alnolix.ips.arcus.ArcusService;
import com.alnolix.ips.arcus.TerminalNotConnectedException;
import com.alnolix.ips.arcus.UserAuthICMP;

/**
 * Обертка для работы с сервисом Arcus.
 * Использование:
 * - создать контроллер
 * - {@link #bind(Context, int)}
 * - {@link #unbind(Context)}
 */
public class ArcusController implements ArcusCallback {

    /**
     * Set only when startService returns a component and cleared only when stopService reports
     * success, so repeated start or stop calls do nothing.
     */
    private boolean started = false;

    private ArcusService service = null;
    private ArcusServiceConnection connection = null;

    /**
     * Запуск сервиса
     */
    public boolean start(Context context, int port) {

        // When already started the port is not resent, so a later call with a different port has
        // no effect until stop() succeeds.
        if (started) return started;

        Intent intent = new Intent(context, ArcusService.class);
        intent.putExtra("extra_port", port);
        // A null component name means the service was not found, and started stays false.
        ComponentName cn = context.getApplicationContext().startService(intent);
        if(cn != null) started = true;

        return started;
    }

    /**
     * Остановка сервиса
     */
    public boolean stop(Context context) {
        if (!started) return started;

        Intent intent = new Intent(context, ArcusService.class);
        boolean res = context.getApplicationContext().stopService(intent);
        if(res) started = false;

        // Returns the new state, so true here means stopService did not stop the service.
        return started;
    }

    /**
     * Присоединение контроллера к сервису
     */
    public void bind(Context context, int port) {
        if( start(context, port) ) {
            connection = new ArcusServiceConnection(this);
            context.bindService(new Intent(context, ArcusService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Отключение контроллера от сервиса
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
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Запуск транзакции
     */
    public void startTransaction(UserAuthICMP auth) {
        try {
            service.startTransaction(auth);
        } catch (TerminalNotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Разрыв соединения с терминалом
     */
    public void notifyTerminalDisconnected() {
        service.onTerminalDisconnected();
    }

    /**
     * Признак, что терминал подключен
     */
    public boolean isTerminalConnected() {
        // Returns false before the first onConnected() instead of reading the null field.
        return service != null && service.isTerminalConnected();
    }

}
