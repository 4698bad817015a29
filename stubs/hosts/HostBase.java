// Shared plumbing of the loopback stand-ins for the web services the exchange talks to (the
// stock-keeping service, the booking service and its gateway, the POS platform's cloud): an HTTP
// server on 127.0.0.1 with a free port, request parsing and JSON/text answers.
package hosts;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HostBase {
    protected final Gson gson = new Gson();
    private HttpServer server;

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body(ex));
            } catch (RuntimeException e) {
                send(ex, 500, "{\"message\":\"" + e + "\"}");
            } finally {
                ex.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    protected abstract void handle(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException;

    protected static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                result.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    protected static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text != null && (text.startsWith("{") || text.startsWith("[")) ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    protected void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, gson.toJson(value));
    }

    /** Lines [offset, offset+limit) of the text, each ending with "\n". */
    protected static String page(List<String> lines, int offset, int limit) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < Math.min(lines.size(), offset + limit); i++) sb.append(lines.get(i)).append('\n');
        return sb.toString();
    }

    protected static int intParam(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
