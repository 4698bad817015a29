// Stand-in for the POS platform's cloud (loopback): POST producers/sm1/operations/kass/ takes a
// receipt (JSON, with its items) from a device named by "X-DEVICE-ID" and keeps it; the commodity
// catalogue GET /api/v1/commodities?alcCode=&scanCode= answers the product saved with that code
// (POST /api/v1/commodities, "X-Device-ID" required) or 404.
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiptCloudServer extends HostBase {
    public final List<JsonObject> receipts = new ArrayList<>();
    public final List<String> devices = new ArrayList<>();
    private final List<JsonObject> commodities = new ArrayList<>();

    private static boolean has(JsonObject o, String array, String code) {
        if (code == null || !o.has(array) || !o.get(array).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(array)) if (code.equals(e.getAsString())) return true;
        return false;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException {
        String device = ex.getRequestHeaders().getFirst("X-Device-ID");
        if (device == null || device.isEmpty()) { send(ex, 403, "{\"message\":\"device not identified\"}"); return; }
        if (path.equals("/producers/sm1/operations/kass/") && method.equals("POST")) {
            JsonObject receipt = JsonParser.parseString(body).getAsJsonObject();
            if (!receipt.has("items") || !(receipt.get("items") instanceof JsonArray)) { send(ex, 400, "{\"message\":\"items required\"}"); return; }
            receipts.add(receipt);
            devices.add(device);
            send(ex, 201, "{}");
        } else if (path.equals("/api/v1/commodities") && method.equals("POST")) {
            commodities.add(JsonParser.parseString(body).getAsJsonObject());
            send(ex, 201, null);
        } else if (path.equals("/api/v1/commodities") && method.equals("GET")) {
            for (JsonObject c : commodities)
                if (has(c, "alcCodes", query.get("alcCode")) || has(c, "scanCodes", query.get("scanCode"))) { send(ex, 200, c.toString()); return; }
            send(ex, 404, "{\"message\":\"not found\"}");
        } else send(ex, 404, "{\"message\":\"not found\"}");
    }
}
