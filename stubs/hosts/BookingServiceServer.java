// Stand-in for the booking web service and its gateway (one loopback server serves both base URLs).
// Every call must carry "Device-ID" and a partner "Bearer" Authorization; user calls add
// "User <user_token>" to it. POST /api/v1/auth/ {login,password} and POST /api/v1/user/reg_by_email/
// {email,phone,name} (the password is generated and kept for passwordOf) answer {user_token};
// companies (GET ?my=1|0, POST {title}), their storages, accounts (type 0 cash, 1 cashless) and
// clients by phone (loaded with addClient); the gateway binds the device's point to a company
// (POST api/atol/1.0/storages|accounts/{company} with pos_id) and then serves /api/atoms/1.0/ for
// that point through AtomsStore. Errors answer {"errors":{"message","code"}}.
package hosts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BookingServiceServer extends HostBase {
    private static class User {
        String login, password, token;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> companies = new ArrayList<>();
    private final Map<Object, String> companyOwner = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> clients = new LinkedHashMap<>();
    /** Device point id to {company, storage, cash account, bank account}. */
    public final Map<String, Map<String, Object>> points = new LinkedHashMap<>();
    public final AtomsStore store = new AtomsStore();
    private int nextId = 1;

    public synchronized void addUser(String login, String password) {
        User u = new User();
        u.login = login;
        u.password = password;
        u.token = UUID.randomUUID().toString();
        users.put(login, u);
    }

    public synchronized String passwordOf(String login) {
        User u = users.get(login);
        return u == null ? null : u.password;
    }

    public synchronized void addClient(String phone, String name, String discount) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("name", name);
        c.put("phone", phone);
        c.put("discount", discount);
        clients.computeIfAbsent(phone, k -> new ArrayList<>()).add(c);
    }

    private void error(HttpExchange ex, int code, String text) throws IOException {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("message", text);
        info.put("code", String.valueOf(code));
        json(ex, code, Collections.singletonMap("errors", info));
    }

    private User user(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        int i = h == null ? -1 : h.indexOf("User ");
        if (i < 0) return null;
        String token = h.substring(i + 5).trim();
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    private Map<String, Object> named(String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId++);
        m.put("title", title);
        return m;
    }

    private Map<String, Object> company(User u, String id) {
        for (Map<String, Object> c : companies)
            if (String.valueOf(c.get("id")).equals(id) && u.login.equals(companyOwner.get(c.get("id")))) return c;
        return null;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (ex.getRequestHeaders().getFirst("Device-ID") == null || auth == null || !auth.startsWith("Bearer ")) {
            error(ex, 403, "partner or device not identified");
            return;
        }
        if (path.equals("/api/v1/auth/") && method.equals("POST")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            User u = users.get(o.has("login") ? o.get("login").getAsString() : "");
            if (u == null || !o.has("password") || !u.password.equals(o.get("password").getAsString())) { error(ex, 401, "wrong login or password"); return; }
            json(ex, 200, Collections.singletonMap("user_token", u.token));
            return;
        }
        if (path.equals("/api/v1/user/reg_by_email/") && method.equals("POST")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            String email = o.has("email") ? o.get("email").getAsString() : "";
            if (!email.contains("@") || users.containsKey(email)) { error(ex, 422, "cannot register " + email); return; }
            addUser(email, UUID.randomUUID().toString().substring(0, 8));
            json(ex, 201, Collections.singletonMap("user_token", users.get(email).token));
            return;
        }
        User u = user(ex);
        if (u == null) { error(ex, 401, "user not authorised"); return; }
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        if (path.equals("/api/v1/companies") && method.equals("GET")) {
            List<Map<String, Object>> result = new ArrayList<>();
            for (Map<String, Object> c : companies)
                if (!"1".equals(query.get("my")) || u.login.equals(companyOwner.get(c.get("id")))) result.add(c);
            json(ex, 200, result);
        } else if (path.equals("/api/v1/companies") && method.equals("POST")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            Map<String, Object> c = named(o.has("title") ? o.get("title").getAsString() : "");
            c.put("storages", Collections.singletonList(named("Основной склад")));
            List<Map<String, Object>> accounts = new ArrayList<>();
            Map<String, Object> cash = named("Касса");
            cash.put("type", 0);
            Map<String, Object> bank = named("Расчётный счёт");
            bank.put("type", 1);
            accounts.add(cash);
            accounts.add(bank);
            c.put("accounts", accounts);
            companies.add(c);
            companyOwner.put(c.get("id"), u.login);
            Map<String, Object> answer = new LinkedHashMap<>(c);
            answer.remove("storages");
            answer.remove("accounts");
            json(ex, 201, answer);
        } else if (seg.length == 4 && seg[0].equals("api") && seg[1].equals("v1") && method.equals("GET")) {
            Map<String, Object> c = company(u, seg[3]);
            if (c == null) { error(ex, 404, "company not found"); return; }
            if (seg[2].equals("storages")) json(ex, 200, c.get("storages"));
            else if (seg[2].equals("accounts")) json(ex, 200, c.get("accounts"));
            else if (seg[2].equals("clients")) {
                List<Map<String, String>> found = clients.get(query.get("phone"));
                json(ex, 200, Collections.singletonMap("data", found == null ? Collections.emptyList() : found));
            } else error(ex, 404, "not found");
        } else if (seg.length == 5 && seg[1].equals("atol") && method.equals("POST")) {
            Map<String, Object> c = company(u, seg[4]);
            if (c == null) { error(ex, 404, "company not found"); return; }
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            String pos = o.has("pos_id") ? o.get("pos_id").getAsString() : null;
            if (pos == null) { error(ex, 422, "pos_id required"); return; }
            Map<String, Object> p = points.computeIfAbsent(pos, k -> new LinkedHashMap<>());
            p.put("company", c.get("id"));
            p.put("user", u.login);
            if (seg[3].equals("storages")) p.put("storage", o.get("storage_id").getAsInt());
            else if (seg[3].equals("accounts")) {
                p.put("cash", o.get("cash_account_id").getAsInt());
                p.put("bank", o.get("bank_account_id").getAsInt());
            } else { error(ex, 404, "not found"); return; }
            send(ex, 200, "OK");
        } else {
            String point = AtomsStore.point(path, query);
            Map<String, Object> p = point == null ? null : points.get(point);
            if (p == null) { error(ex, point == null ? 404 : 403, point == null ? "not found" : "point not bound"); return; }
            if (!u.login.equals(p.get("user"))) { error(ex, 403, "forbidden"); return; }
            store.handle(this, ex, method, path, query, body);
        }
    }
}
