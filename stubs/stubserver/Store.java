/*
 * The stand-in backend's in-memory state (see StubServer): every top-level key of the seed files in
 * stubserver/seed/ becomes a section; routes read and change the sections. Also keeps the login
 * tokens, the SMS codes sent and the last captcha code, where a test can read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    /** The error code of a request that needs a logged-in user. */
    public static final int NEED_LOGIN = 101;

    static final String[] SEEDS = {"login", "home", "modules", "life", "mine", "live", "web", "shop"};

    private final JsonObject sections = new JsonObject();
    /** token -> user id */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** phone -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** the code shown in the last captcha image */
    public volatile String captchaCode;

    Store() {
        for (String name : SEEDS) {
            InputStream in = Store.class.getResourceAsStream("/stubserver/seed/" + name + ".json");
            if (in == null) continue;
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) sections.add(e.getKey(), e.getValue());
        }
    }

    public synchronized JsonElement get(String section) {
        return sections.get(section);
    }

    public synchronized JsonObject obj(String section) {
        JsonElement e = sections.get(section);
        if (e == null) sections.add(section, e = new JsonObject());
        return e.getAsJsonObject();
    }

    public synchronized JsonArray list(String section) {
        JsonElement e = sections.get(section);
        if (e == null) sections.add(section, e = new JsonArray());
        return e.getAsJsonArray();
    }

    /** The seeded users are the array "users" (login.json); each has at least "id" and "phone". */
    public synchronized JsonObject userById(String id) {
        for (JsonElement e : list("users")) {
            if (id != null && id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    public synchronized JsonObject userByPhone(String phone) {
        for (JsonElement e : list("users")) {
            JsonElement p = e.getAsJsonObject().get("phone");
            if (p != null && p.getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    public JsonObject userForToken(String token) {
        return token == null ? null : userById(tokens.get(token));
    }

    /** Makes a new login token for the user. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    /** A page of a list in the usual answer form: {"items": [...], "page": p, "total": n, "has_more": b}. */
    public static JsonObject page(JsonArray all, int page, int size) {
        int p = Math.max(page, 1);
        JsonArray items = new JsonArray();
        for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) items.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.addProperty("page", p);
        out.addProperty("total", all.size());
        out.addProperty("has_more", p * size < all.size());
        return out;
    }
}
