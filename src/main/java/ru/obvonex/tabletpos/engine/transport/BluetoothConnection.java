/*
 * Keeps one background thread that owns an RFCOMM link to the device at the stored address. It
 * turns the adapter on if needed, connects, and waits 3 seconds before retrying after a failure of
 * either step. Incoming bytes are decoded as UTF-8 and gathered until the line has been quiet for
 * over 60 ms, then the trimmed text goes to the listener on the main thread. Broadcast receivers
 * for ACL disconnects and for the adapter turning off, plus failed writes, set the shared state to
 * disconnected so the loop reopens the link. connect() and write() run on the caller's thread but
 * synchronize on the reader thread with the loop's own connect.
 */
package ru.obvonex.tabletpos.engine.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Reads text from a Bluetooth device over RFCOMM, and writes to it. The constructor starts the reader thread at
 * once, so context and address must be valid when it is called. Messages are delivered on the main
 * thread.
 */
public class BluetoothConnection implements Transport {

    private BluetoothReaderThread worker;

    /**
     * Read by the reader thread and by the disconnect receiver on the main thread, hence volatile.
     */
    private volatile String address;

    private volatile DriverListener listener;

    /**
     * Used to register and unregister the broadcast receivers, so it must stay valid until the
     * reader thread has finished.
     */
    private Context context;

    public BluetoothConnection(Context context, String address) {
        this.context = context;
        this.address = address;
        start();
    }

    @Override
    public void setListener(DriverListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        stopWorker();
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    /**
     * Opens the link now if it is down; false when Bluetooth is off or the device can't be
     * reached. The reader keeps the link from then on.
     */
    public boolean connect() {
        // Short-circuit: connect() is tried only when the adapter is already on or enable()
        // returned true; it runs on the caller's thread but is synchronized with the reader loop's
        // own connect.
        return worker.ensureBluetoothEnabled() && worker.connect();
    }

    /**
     * Writes to the connected device. A failed write marks the link lost, so the next connect()
     * opens it again.
     */
    public void write(byte[] data) throws IOException {
        // Throws IOException when no socket is open.
        worker.write(data);
    }

    private void start() {
        // Any earlier reader is stopped first, so a previous thread does not keep running
        // alongside the new one.
        stopWorker();
        worker = new BluetoothReaderThread();
        worker.start();
    }

    private void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            try {
                // Blocks the caller for up to 60 seconds while the reader leaves its loop and
                // releases the socket and receivers.
                worker.join(60 * 1000);
            } catch (InterruptedException e) { /* ignore */ }
        }
    }

    private void notifyListener(final String message) {
        // Copied to a local so the posted task delivers to the listener that was set when the
        // message was read, even if setListener runs before the task does.
        final DriverListener listener = this.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    listener.onMessage(message);
                }

            });
        }
    }

    //
    // Состояние подключения
    //

    private enum ConnectionState {
        DISCONNECTED, CONNECTED
    }

    private class BluetoothReaderThread extends Thread {

        private BluetoothAdapter adapter;

        private BluetoothSocket socket;

        private InputStreamReader reader;

        private volatile boolean stopped;

        /**
         * Written by the receivers, write() and connect(), and read by the loop; volatile so a
         * disconnect seen on another thread reaches the loop.
         */
        private volatile ConnectionState state;

        private DisconnectReceiver disconnectReceiver;

        private StateReceiver stateReceiver;

        private void pause(long v) {
            try {
                Thread.sleep(v);
            } catch (Throwable e) { /* ignore */ }
        }

        public BluetoothReaderThread() {
            stopped = false;
            state = ConnectionState.DISCONNECTED;
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        @Override
        public void run() {
            registerDisconnectReceiver();
            registerStateReceiver();

            char[] buffer = new char[128];
            StringBuilder response = new StringBuilder(128);
            long lastchar = 0;
            long pause = 0;
            // The pause chosen by one pass is slept at the start of the next: 0 to continue at
            // once, 6 ms while idle, 3000 ms after a Bluetooth or connect failure.
            while(! stopped) {
                pause(pause);
                pause = 0;
                if (! ensureBluetoothEnabled()) {
                    pause = 3000;
                    continue;
                }
                if (! connect()) {
                    pause = 3000;
                    continue;
                }
                try {
                    // ready() is checked first so the loop never blocks in read() and can still
                    // time out a partial message.
                    if (reader != null && reader.ready()) {
                        int read = reader.read(buffer, 0, buffer.length);
                        response.append(buffer, 0, read);
                        lastchar = SystemClock.elapsedRealtime();
                        pause = 0;
                    } else if (
                        // сообщение считается полным после паузы более 60 мс
                        (response.length() > 0) && (SystemClock.elapsedRealtime() > lastchar + 60)
                    ) {
                        // Example: the last chunk arrives at elapsed time 1000 ms; a pass at 1061
                        // ms sees 1061 > 1060 and delivers the gathered text.
                        notifyListener(response.toString().trim());
                        response = new StringBuilder(128);
                        lastchar = 0;
                        pause = 0;
                    } else {
                        pause = 6;
                    }
                } catch (IOException e) {
                    // A read error leaves state untouched, and connect() returns at once while
                    // state is connected, so the link is only reopened once a receiver or a failed
                    // write marks it disconnected.
                    pause = 0;
                }
            }
            // Cleanup runs on the reader thread after the loop ends, releasing the socket and both
            // receivers.
            closeReader();
            closeSocket();
            unregisterDisconnectReceiver();
            unregisterStateReceiver();
        }

        @Override
        public void interrupt() {
            // The flag is set before the thread interrupt so the loop ends at its next check, even
            // when the interrupt only cuts a sleep short.
            stopped = true;
            super.interrupt();
        }

        @Override
        protected void finalize() throws Throwable {
            // Each close and unregister method nulls its field, so running them after run() has
            // already done so does nothing.
            closeReader();
            closeSocket();
            unregisterDisconnectReceiver();
            unregisterStateReceiver();
            super.finalize();
        }

        private boolean ensureBluetoothEnabled() {
            boolean result = true;
            // A missing adapter, or one still turning on, counts as not ready, and enable() is not
            // called again while it starts.
            if (adapter == null || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                result = false;
            } else if (! adapter.isEnabled()) {
                result = adapter.enable();
            }
            return result;
        }

        private synchronized boolean connect() {
            boolean result = true;
            // While connected this returns true at once without touching the socket.
            if (state != ConnectionState.CONNECTED) {
                closeReader();
                closeSocket();
                // checkBluetoothAddress is static, so this call does not dereference adapter; the
                // null check comes after it.
                if (! adapter.checkBluetoothAddress(address)) {
                    result = false;
                } else if (adapter == null) {
                    result = false;
                } else {
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    try {
                        // Discovery is cancelled before connecting, since an ongoing scan slows
                        // down the connection.
                        adapter.cancelDiscovery();
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                        socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                        // connect() blocks until the link is up or fails, with the monitor held,
                        // so a caller's write() waits meanwhile.
                        socket.connect();
                        reader = new InputStreamReader(socket.getInputStream(), "utf-8");
                        state = ConnectionState.CONNECTED;
                    } catch (IOException e) {
                        // On failure both handles are dropped and false is returned; the loop then
                        // waits 3 seconds.
                        closeReader();
                        closeSocket();
                        state = ConnectionState.DISCONNECTED;
                        result = false;
                    }
                }
            }
            return result;
        }

        private synchronized void write(byte[] data) throws IOException {
            if (socket == null) {
                throw new IOException("Not connected");
            }
            try {
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
            } catch (IOException e) {
                // Marks the link lost so the next connect() closes and reopens the socket; the
                // exception still reaches the caller.
                state = ConnectionState.DISCONNECTED;
                throw e;
            }
        }

        private void closeReader() {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) { /* ignore */ }
            }
            reader = null;
        }

        private void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) { /* ignore */ }
            }
            socket = null;
        }

        //
        // Receiver-ы
        //

        private class DisconnectReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a disconnect of this connection's device changes state; events for other
                // devices are ignored.
                if (address.equals(device.getAddress())) {
                    state = ConnectionState.DISCONNECTED;
                }
            }

        }

        private void registerDisconnectReceiver() {
            if (disconnectReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                disconnectReceiver = new DisconnectReceiver();
                // Registered from run(), so events are only watched while the reader thread is
                // alive.
                context.registerReceiver(disconnectReceiver, filter);
            }
        }

        private void unregisterDisconnectReceiver() {
            if (disconnectReceiver != null) {
                context.unregisterReceiver(disconnectReceiver);
                disconnectReceiver = null;
            }
        }

        private class StateReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                int bluetoothState = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
                // Turning off and off both mark the link lost; on its next pass the loop tries
                // enable() and then reconnects.
                if (
                    (bluetoothState == BluetoothAdapter.STATE_OFF)
                        || (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF)
                ) {
                    state = ConnectionState.DISCONNECTED;
                }
            }

        }

        private void registerStateReceiver() {
            if (stateReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                stateReceiver = new StateReceiver();
                context.registerReceiver(stateReceiver, filter);
            }
        }

        private void unregisterStateReceiver() {
            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }
    }

}
