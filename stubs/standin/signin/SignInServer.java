// Stand-in for the registration (sign-in) server that TabletApi talks to (the app's base URL is a
// placeholder): a small HTTP server on loopback. POST tabletpos/register {deviceId, phone} makes a
// 4-digit code and "sends the SMS" by printing it (and keeping it for lastCode); POST tabletpos/confirm
// {deviceId, code} answers 200 when the code matches, 401 when not; POST tabletpos/check {deviceId}
// answers {"show": true} until the device has confirmed. The app reaches it through the system
// property tabletpos.api.url (see ApiClient), e.g. "http://127.0.0.1:PORT/api/".
package standin.signin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/tabletpos/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the app as tabletpos.api.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The code last "sent by SMS" to the device, or null. */
    public String lastCode(String deviceId) {
        return codes.get(deviceId);
    }

    public String phoneOf(String deviceId) {
        return phones.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body = "";
        try {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String deviceId = request.has("deviceId") ? request.get("deviceId").getAsString() : null;
            String path = exchange.getRequestURI().getPath();
            if (deviceId == null || !"POST".equals(exchange.getRequestMethod())) {
                status = 400;
            } else if (path.endsWith("/register") && request.has("phone")) {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(deviceId, code);
                phones.put(deviceId, request.get("phone").getAsString());
                confirmed.remove(deviceId);
                System.out.println("SignInServer: SMS to +" + phones.get(deviceId) + ": code " + code);
                status = 200;
            } else if (path.endsWith("/confirm") && request.has("code")) {
                String code = codes.get(deviceId);
                status = code != null && code.equals(request.get("code").getAsString()) ? 200 : 401;
                if (status == 200) {
                    confirmed.add(deviceId);
                }
            } else if (path.endsWith("/check")) {
                status = 200;
                body = "{\"show\":" + !confirmed.contains(deviceId) + "}";
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
