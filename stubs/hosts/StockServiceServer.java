// Stand-in for the stock-keeping web service (loopback). Accounts: POST /api/atoms/1.0/register/
// (form email, reseller) opens an account with a generated password ("sent by e-mail": kept for
// passwordOf) and an access key, and one sale point; admin calls take "Authorization: Basic
// base64(login:password)": POST/GET admin/key return the key, GET admin/pos lists the points,
// PUT admin/assign/ (form uuid) binds a point and answers its id. The point's calls take the key in
// "Lognex-Atoms-Auth" and are served by AtomsStore. Errors answer {"errors":[{"error","code"}]}.
package hosts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StockServiceServer extends HostBase {
    private static class Account {
        String login, password, key;
        final List<Map<String, Object>> points = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private long nextPoint = 1;
    public final AtomsStore store = new AtomsStore();

    /** Opens an account as the register call does; returns its key. */
    public synchronized String addAccount(String login, String password, String... pointNames) {
        Account a = new Account();
        a.login = login;
        a.password = password;
        a.key = UUID.randomUUID().toString();
        for (String name : pointNames) addPoint(a, name);
        accounts.put(login, a);
        return a.key;
    }

    /** Opens one more sale point in the account; returns its id. */
    public synchronized long addPoint(String login, String name) {
        return (Long) addPoint(accounts.get(login), name).get("id");
    }

    public synchronized String passwordOf(String login) {
        Account a = accounts.get(login);
        return a == null ? null : a.password;
    }

    private Map<String, Object> addPoint(Account a, String name) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", name);
        p.put("uuid", UUID.randomUUID().toString());
        p.put("id", nextPoint++);
        a.points.add(p);
        return p;
    }

    private void error(HttpExchange ex, int code, String text) throws IOException {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("error", text);
        item.put("code", String.valueOf(code));
        json(ex, code, Collections.singletonMap("errors", Collections.singletonList(item)));
    }

    private Account basic(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] lp = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Account a = accounts.get(lp[0]);
        return a != null && lp.length == 2 && a.password.equals(lp[1]) ? a : null;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException {
        if (path.equals("/api/atoms/1.0/register/") && method.equals("POST")) {
            Map<String, String> form = query(body);
            String email = form.get("email");
            if (email == null || !email.contains("@")) { error(ex, 400, "bad email"); return; }
            if (accounts.containsKey(email)) { error(ex, 409, "account exists"); return; }
            String password = UUID.randomUUID().toString().substring(0, 8);
            addAccount(email, password);
            Account a = accounts.get(email);
            Map<String, Object> point = addPoint(a, "Точка продаж 1");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uid", email);
            r.put("key", a.key);
            r.put("pos", point.get("id"));
            r.put("name", point.get("name"));
            json(ex, 200, r);
            return;
        }
        if (path.startsWith("/api/atoms/1.0/admin/")) {
            Account a = basic(ex);
            if (a == null) { error(ex, 401, "unauthorized"); return; }
            if (path.startsWith("/api/atoms/1.0/admin/key")) {
                json(ex, 200, Collections.singletonMap("key", a.key));
            } else if (path.equals("/api/atoms/1.0/admin/pos") && method.equals("GET")) {
                json(ex, 200, a.points);
            } else if (path.startsWith("/api/atoms/1.0/admin/assign") && method.equals("PUT")) {
                String uuid = query(body).get("uuid");
                for (Map<String, Object> p : a.points)
                    if (p.get("uuid").equals(uuid)) { json(ex, 200, Collections.singletonMap("pos", p.get("id"))); return; }
                error(ex, 404, "point not found");
            } else error(ex, 404, "not found");
            return;
        }
        String point = AtomsStore.point(path, query);
        if (point == null) { error(ex, 404, "not found"); return; }
        String key = ex.getRequestHeaders().getFirst("Lognex-Atoms-Auth");
        for (Account a : accounts.values())
            if (a.key.equals(key))
                for (Map<String, Object> p : a.points)
                    if (String.valueOf(p.get("id")).equals(point)) { store.handle(this, ex, method, path, query, body); return; }
        error(ex, 403, "forbidden");
    }
}
