// The point-of-sale data that the stock-keeping service and the booking service's gateway both
// serve under /api/atoms/1.0/ (the text exchange format, one record a line): tax and employee lists
// loaded into the stand-in, the goods and alcohol codes the app uploads (each good gets a backend
// id that replaces its first field), and the documents the app sends, kept in order.
package hosts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtomsStore {
    private static final Pattern PATH = Pattern.compile("/api/atoms/1\\.0/(pos/([^/]+)/taxes|employee|product|alco|document)(?:/([^/]+))?/?");
    public String taxes = "";
    public String employees = "";
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String> alco = new LinkedHashMap<>();
    public final List<String> documents = new ArrayList<>();
    /** Count of the requests served, by "METHOD what", e.g. "PUT product". */
    public final Map<String, Integer> requests = new LinkedHashMap<>();
    /** The point named by the latest request served. */
    public String lastPoint;
    private int nextId = 1;

    public synchronized List<String> products() {
        return new ArrayList<>(products.values());
    }

    /** Loads a good as the service holds it (its id first). */
    public synchronized void loadProduct(String line) {
        products.put(line.substring(0, line.indexOf(';')), line);
    }

    public synchronized List<String> alcoLines() {
        return new ArrayList<>(alco.values());
    }

    /** The point the request names (path or "pos" query), or null when the path is not an atoms one. */
    public static String point(String path, Map<String, String> query) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return null;
        if (m.group(2) != null) return m.group(2);
        return m.group(3) != null ? m.group(3) : query.get("pos");
    }

    /** Serves an atoms request for an already authorised point. */
    public synchronized void handle(HostBase host, HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException {
        Matcher m = PATH.matcher(path);
        m.matches();
        String what = m.group(2) != null ? "taxes" : m.group(1);
        int offset = HostBase.intParam(query, "offset", 0), limit = HostBase.intParam(query, "limit", Integer.MAX_VALUE);
        requests.merge(method + " " + what, 1, Integer::sum);
        lastPoint = point(path, query);
        if (method.equals("GET") && what.equals("taxes")) {
            HostBase.send(ex, 200, taxes);
        } else if (method.equals("GET") && what.equals("employee")) {
            HostBase.send(ex, 200, employees);
        } else if (method.equals("GET") && what.equals("product")) {
            HostBase.send(ex, 200, HostBase.page(products(), offset, limit));
        } else if (method.equals("GET") && what.equals("alco")) {
            HostBase.send(ex, 200, HostBase.page(alcoLines(), offset, limit));
        } else if (method.equals("PUT") && what.equals("document")) {
            documents.add(body);
            HostBase.send(ex, 200, "OK");
        } else if (method.equals("PUT") && what.equals("alco")) {
            for (String line : body.split("\n")) if (!line.trim().isEmpty()) alco.put(line, line);
            HostBase.send(ex, 204, null);
        } else if (method.equals("PUT") && what.equals("product")) {
            List<Map<String, String>> created = new ArrayList<>();
            for (String line : body.split("\n")) {
                if (line.trim().isEmpty()) continue;
                int sep = line.indexOf(';');
                String uuid = sep < 0 ? line : line.substring(0, sep);
                String id = String.valueOf(nextId++);
                products.put(uuid, id + (sep < 0 ? "" : line.substring(sep)));
                Map<String, String> item = new LinkedHashMap<>();
                item.put("uuid", uuid);
                item.put("id", id);
                created.add(item);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("created", created);
            host.json(ex, 200, result);
        } else {
            HostBase.send(ex, 405, "{\"message\":\"method not allowed\"}");
        }
    }
}
