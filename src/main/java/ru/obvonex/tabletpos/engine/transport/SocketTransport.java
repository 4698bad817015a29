/*
 * Keeps one background thread connected to a TCP host and port, decoding framed packets: a 0x01
 * marker byte, a two-byte big-endian length, then that many payload bytes. Each payload is decoded
 * as UTF-8, trimmed and posted to the listener on the main thread. When a second passes with
 * neither data nor a ping, the thread writes a single byte 1 to the socket. If that fails or no
 * socket exists, the link counts as down and is reopened, with 1-second waits between failed
 * attempts. A partial frame is dropped after 500 ms without bytes.
 */
package ru.obvonex.tabletpos.engine.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketTransport implements Transport {

    /**
     * Read only on the reader thread when it opens a socket.
     */
    private volatile String host;

    private volatile int port;

    private volatile DriverListener listener;

    private SocketReaderThread worker;

    public SocketTransport(String host, int port) {
        this.host = host;
        this.port = port;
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

    private void start() {
        stopWorker();
        worker = new SocketReaderThread();
        worker.start();
    }

    private void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join(60 * 1000);
            } catch (InterruptedException e) { /* ignore */ }
        }
    }

    private void notifyListener(final String message) {
        // The field is checked again inside the task, since setListener(null) may run between
        // posting and delivery.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(message);
                    }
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

    //
    // Состояние разбора пакета
    //

    private enum FrameStep {
        CMD, SIZE, DATA
    }

    //
    // Поток опроса
    //

    private class SocketReaderThread extends Thread {

        private Socket socket;

        private InputStream input;

        private volatile boolean stopped;

        /**
         * Only the reader thread reads or writes this, so it is not volatile.
         */
        private ConnectionState state;

        private void pause(long v) {
            try {
                Thread.sleep(v);
            } catch (Throwable e) { /* ignore */ }
        }

        public SocketReaderThread() {
            stopped = false;
            state = ConnectionState.DISCONNECTED;
        }

        @Override
        public void run() {
            byte[] readBuffer = new byte[128];
            ByteArrayOutputStream readStream = new ByteArrayOutputStream();
            long pause = 0;
            // Payload bytes still to read in the current frame.
            int skip = 0;
            long lastTime = 0;
            long lastPing = 0;
            // пакет: байт 0x01, длина (2 байта, старший первым), данные
            FrameStep step = FrameStep.CMD;
            while(! stopped) {
                pause(pause);
                pause = 0;
                // Example: with lastTime 5000 ms and lastPing 4500 ms, a ping is due once elapsed
                // time passes 6000 ms.
                if (SystemClock.elapsedRealtime() > Math.max(lastTime, lastPing) + 1000) {
                    // Marked down first; only a successful one-byte write restores CONNECTED,
                    // otherwise ensureConnected below opens a new socket.
                    state = ConnectionState.DISCONNECTED;
                    try {
                        if ((socket != null) && (socket.getOutputStream() != null)) {
                            socket.getOutputStream().write(1);
                            lastPing = SystemClock.elapsedRealtime();
                            state = ConnectionState.CONNECTED;
                        }
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if (! ensureConnected()) {
                    pause = 1000;
                    continue;
                }
                // Example: the length arrives at 2000 ms and nothing follows until 2501 ms;
                // parsing restarts at CMD and the collected bytes are discarded.
                if (SystemClock.elapsedRealtime() > lastTime + 500) {
                    step = FrameStep.CMD;
                    readStream.reset();
                }
                // Read errors are ignored here; a dead link is left for the ping write to detect.
                try {
                    if (input != null && input.available() > 0) {
                        switch (step) {
                            case CMD :
                                // Bytes other than 1 are consumed one by one while searching for
                                // the start of a frame.
                                if (
                                    (input.read(readBuffer, 0, 1) == 1)
                                    && (readBuffer[0] == 1)
                                ) {
                                    step = FrameStep.SIZE;
                                }
                                break;
                            case SIZE :
                                if (input.read(readBuffer, 0, 2) == 2) {
                                    // Bytes are masked to undo sign extension; 0x01 0x2C gives 256
                                    // + 44 = 300.
                                    skip = ((readBuffer[0] & 0xff) << 8) + (readBuffer[1] & 0xff);
                                    // A zero length ends the frame without a message.
                                    step = skip > 0 ? FrameStep.DATA : FrameStep.CMD;
                                } else {
                                    step = FrameStep.CMD;
                                }
                                break;
                            case DATA :
                                // Reads at most 128 bytes per pass; a 300-byte payload takes reads
                                // of 128, 128 and 44.
                                int read = Math.min(skip, readBuffer.length);
                                int n = input.read(readBuffer, 0, read);
                                readStream.write(readBuffer, 0, n);
                                skip -= n;
                                if ((skip == 0) && (readStream.size() > 0)) {
                                    // Decoded only once the whole payload is in, so multi-byte
                                    // UTF-8 characters split across reads stay intact.
                                    String data = readStream.toString("utf-8");
                                    notifyListener(data.trim());
                                    readStream.reset();
                                    step = FrameStep.CMD;
                                }
                                break;
                        }
                        // Any byte read, even one skipped while seeking a marker, refreshes
                        // lastTime, which drives both the frame timeout and the ping interval.
                        lastTime = SystemClock.elapsedRealtime();
                    } else {
                        // An idle poll of 10 ms keeps the available() checks from spinning.
                        pause = 10;
                    }
                } catch (IOException e) { /* ignore */ }
            }
            // Socket and stream are closed on the reader thread once the loop ends.
            closeStream();
            closeSocket();
        }

        @Override
        public void interrupt() {
            stopped = true;
            super.interrupt();
        }

        @Override
        protected void finalize() throws Throwable {
            closeStream();
            closeSocket();
            super.finalize();
        }

        private boolean ensureConnected() {
            boolean result = true;
            if (state != ConnectionState.CONNECTED) {
                closeStream();
                closeSocket();
                try {
                    // The constructor connects immediately and blocks until the host accepts or
                    // refuses.
                    socket = new Socket(host, port);
                    input = socket.getInputStream();
                    state = ConnectionState.CONNECTED;
                } catch (IOException e) {
                    closeStream();
                    closeSocket();
                    state = ConnectionState.DISCONNECTED;
                    result = false;
                }
            }
            return result;
        }

        private void closeStream() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) { /* ignore */ }
            }
            input = null;
        }

        private void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) { /* ignore */ }
            }
            socket = null;
        }
    }

}
