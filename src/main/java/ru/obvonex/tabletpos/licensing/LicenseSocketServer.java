/*
 * Runs a TCP server on port 6000 that takes XML commands and answers in XML. The accept loop keeps
 * only the newest client: each new connection closes the previous socket and gets its own
 * ClientHandler thread. A handler polls its input, appends the bytes to a buffer, and reads the
 * first tag as a command name with a ver attribute. It then dispatches to addLicense, getDeviceId
 * or getProducts. handleAddLicense calls licenseManager without a null check, so setLicenseManager
 * must come before any addLicense command.
 */
package ru.obvonex.tabletpos.licensing;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.LicenseManager;

public class LicenseSocketServer extends Thread {

    private ServerSocket serverSocket = null;
    /**
     * The one client currently kept; closed and replaced by each newly accepted connection.
     */
    private Socket clientSocket = null;

    private LicenseManager licenseManager = null;
    private ResultListener listener = null;

    @Override
    public void run() {
        try {
            // If the port cannot be bound, the thread ends without retrying.
            serverSocket = new ServerSocket(6000);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            while (!isInterrupted()) {
                try {
                    // accept blocks; interrupt closes the server socket, which makes accept throw
                    // and ends this loop.
                    Socket client = serverSocket.accept();
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                    clientSocket = client;
                    new ClientHandler(clientSocket).start();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } finally {
            // The last client is closed however the loop ends.
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException ignored) {
                }
                clientSocket = null;
            }
        }
    }

    @Override
    public void interrupt() {
        try {
            // Closing the socket is what wakes a blocked accept; super.interrupt then sets the
            // flag the loop checks.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.interrupt();
    }

    public void setLicenseManager(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

    private class ClientHandler extends Thread {
        private Socket socket;
        private InputStream input;
        private OutputStream output;

        /**
         * Holds received bytes until a parse attempt; reset after each dispatched command or
         * unparsable input.
         */
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public ClientHandler(Socket clientSocket) {
            socket = clientSocket;
        }

        @Override
        public void run() {
            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            while (!isInterrupted()) {
                try {
                    // Polls available() every 10 ms instead of blocking in read; an IOException
                    // ends the handler.
                    int len = input.available();
                    if (len > 0) {
                        byte[] data = new byte[len];
                        input.read(data);
                        buffer.write(data);
                        processBuffer();
                    } else {
                        Thread.sleep(10);
                    }
                } catch (IOException e) {
                    break;
                } catch (InterruptedException ignored) {
                }
            }
        }

        /**
         * Parses only the opening tag before dispatching. A parser error discards the buffer,
         * while an IOException keeps it for the next read. If the first tag found is an end tag,
         * the name and version stay null and the client gets the missing-version reply.
         */
        private void processBuffer() {
            XmlPullParser xpp;
            String cmdName = null;
            String cmdVer = null;
            try {
                xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(new StringReader(buffer.toString()));

                if (xpp.nextTag() == XmlPullParser.START_TAG) {
                    cmdName = xpp.getName();
                    cmdVer = xpp.getAttributeValue(null, "ver");
                }
            } catch (XmlPullParserException e) {
                buffer.reset();
                return;
            } catch (IOException e) {
                return;
            }
            dispatchCommand(cmdName, cmdVer, xpp);
            buffer.reset();
        }

        private void dispatchCommand(String cmdName, String cmdVer, XmlPullParser xpp) {
            // The version is checked before the name, and that reply is always tagged version "1".
            if (cmdVer == null) {
                sendResponse("Не указана версия присланной команды", "1", true);
            } else if (cmdName.equals("addLicense")) {
                handleAddLicense(xpp, cmdVer);
            } else if (cmdName.equals("getDeviceId")) {
                handleGetDeviceId(xpp, cmdVer);
            } else if (cmdName.equals("getProducts")) {
                handleGetProducts(xpp, cmdVer);
            } else {
                sendResponse("Получена неизвестная команда: " + cmdName, cmdVer, true);
            }
        }

        /**
         * Only version "1" is accepted. Child elements fileName and Base64 data (flag 0 is
         * DEFAULT) are read until the next tag is not a start tag. A parse error just stops
         * reading and keeps what was found, and a missing or empty name or payload is reported
         * before any install attempt.
         */
        private void handleAddLicense(XmlPullParser xpp, String cmdVer) {
            String licName = null;
            byte[] licData = null;

            if (!cmdVer.equals("1")) {
                sendResponse("Не поддерживаемая версия команды", cmdVer, true);
                return;
            }

            try {
                while (xpp.nextTag() == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("fileName")) {
                        licName = xpp.nextText();
                    } else if (xpp.getName().equals("data")) {
                        String dataStr = xpp.nextText();
                        licData = Base64.decode(dataStr, 0);
                    }
                }
            } catch (XmlPullParserException ignored) {
            } catch (IOException ignored) {
            }

            if (licName == null || licName.length() == 0) {
                sendResponse("Имя файла пустое", cmdVer, true);
            } else if (licData == null || licData.length == 0) {
                sendResponse("Данные лицензии пустые", cmdVer, true);
            } else {
                if (licenseManager.activate(licName, licData, true)) {
                    // The listener, if set, hears the outcome before the client gets its reply.
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    sendResponse("OK", cmdVer, false);
                } else {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    sendResponse("Невозможно установить лицензию", cmdVer, true);
                }
            }
        }

        private void handleGetDeviceId(XmlPullParser xpp, String cmdVer) {
            if (!cmdVer.equals("1")) {
                sendResponse("Не поддерживаемая версия команды", cmdVer, true);
            } else {
                // The reply carries code 0 and a data element with the value of AppSettings
                // getFprintSN instead of a description.
                writeRaw("<response ver=\"" + cmdVer + "\" code=\"0\">" +
                        "<data><deviceId>" + AppSettings.getInstance().getFprintSN() +
                        "</deviceId></data></response>");
            }
        }

        private void handleGetProducts(XmlPullParser xpp, String cmdVer) {
            if (!cmdVer.equals("1")) {
                sendResponse("Не поддерживаемая версия команды", cmdVer, true);
            } else {
                // The product list sent is fixed to the single id 9001.
                writeRaw("<response ver=\"" + cmdVer + "\" code=\"0\">" +
                        "<data><products><productId>" + "9001" + "</productId>" +
                        "</products></data></response>");
            }
        }

        private void sendResponse(String description, String ver, boolean isError) {
            // Code "1" marks an error and "0" success; the description text is inserted into the
            // XML as given.
            writeRaw("<response ver=\"" + ver + "\" code=\"" + (isError ? "1" : "0") + "\">" +
                    "<description>" + description + "</description>" +
                    "</response>");
        }

        private void writeRaw(String str) {
            try {
                // getBytes() uses the platform default charset, which on Android is UTF-8.
                output.write(str.getBytes());
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
