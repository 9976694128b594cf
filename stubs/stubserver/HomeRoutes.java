/*
 * Stand-in backend (see StubServer): the routes of the home page shell.
 *
 * client/index/index answers {"city_id", "city_name", "phone", "modules": [{"module", "element"}], "list": {key: data}}:
 * - the city is the open city (seed "home_cities") whose area holds the lng/lat form fields; "0" when the
 *   place is in no open city; without a position, the city_id form field when it names an open city.
 * - "modules" is the seed array "index_modules" (home.json: header, background, barrage, fixbox), then the
 *   arrays "modules_mall" (modules.json) and "modules_life" (life.json) when present, each in its own order.
 *   Every entry is {"module": name, "element": {...the module's configuration...}}.
 * - "list" is the object "index_lists" (home.json), then the keys of "lists_mall" and "lists_life" when
 *   present (e.g. "product", "waimai", "mall"), plus "barrage": the next page of "home_barrage".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class HomeRoutes {
    private static final int BARRAGE_PAGE = 3;

    private HomeRoutes() {
    }

    static void register(StubServer server) {
        server.route("magic/privacy_policy", req -> {
            JsonObject privacy = req.store.obj("home_privacy");
            JsonObject out = new JsonObject();
            out.addProperty("intro", privacy.get("intro").getAsString());
            out.addProperty("link", server.url() + "page/privacy");
            return out;
        });
        server.route("page/privacy", req -> new StubServer.Raw("text/html; charset=utf-8",
                ("<html><body><h3>隐私政策</h3><p>" + req.store.obj("home_privacy").get("intro").getAsString()
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        server.route("client/index/index", req -> {
            JsonObject city = city(req);
            JsonObject out = new JsonObject();
            out.addProperty("city_id", city == null ? "0" : city.get("city_id").getAsString());
            out.addProperty("city_name", city == null ? "" : city.get("name").getAsString());
            out.addProperty("phone", city == null ? "" : city.get("kefu_phone").getAsString());
            JsonArray modules = new JsonArray();
            for (String section : new String[]{"index_modules", "modules_mall", "modules_life"}) {
                JsonElement e = req.store.get(section);
                if (e != null) modules.addAll(e.getAsJsonArray());
            }
            out.add("modules", modules);
            JsonObject list = new JsonObject();
            for (String section : new String[]{"index_lists", "lists_mall", "lists_life"}) {
                JsonElement e = req.store.get(section);
                if (e == null) continue;
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) list.add(kv.getKey(), kv.getValue());
            }
            list.add("barrage", nextBarrage(req.store));
            out.add("list", list);
            return out;
        });

        server.route("client/index/getBarrage", req -> nextBarrage(req.store));

        server.route("client/waimai/index/getTjHongbao", req -> cityItems(req, "hongbao"));
        server.route("client/waimai/popup/getPopupHuodong", req -> cityItems(req, "huodong"));

        server.route("client/index/apply", req -> {
            String cityName = req.str("city_name"), contact = req.str("contact"), mobile = req.str("mobile");
            if (isBlank(cityName) || isBlank(contact) || isBlank(mobile)) {
                throw new StubServer.ApiError(1, "请将信息输入完整");
            }
            if (!mobile.trim().matches("1\\d{10}")) throw new StubServer.ApiError(2, "手机号码格式不正确");
            JsonObject apply = new JsonObject();
            apply.addProperty("city_name", cityName.trim());
            apply.addProperty("contact", contact.trim());
            apply.addProperty("mobile", mobile.trim());
            JsonObject user = req.user();
            apply.addProperty("uid", user == null ? "" : user.get("id").getAsString());
            synchronized (req.store) {
                req.store.list("home_city_applies").add(apply);
            }
            return null;
        });

        // The newest release when it is newer than the client's version_code; null when the client is current.
        server.route("client/index/version", req -> {
            JsonObject newest = newestRelease(req.store);
            if (newest == null || newest.get("version_code").getAsInt() <= req.num("version_code", 0)) return null;
            JsonObject out = newest.deepCopy();
            out.addProperty("download_url", server.url() + "api?API=client/index/download&version_code="
                    + newest.get("version_code").getAsInt());
            return out;
        });

        server.route("client/index/download", req -> {
            for (JsonElement e : req.store.list("home_releases")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("version_code").getAsInt() == req.num("version_code", -1)) {
                    return new StubServer.Raw("application/vnd.android.package-archive",
                            ("waimai-" + r.get("version_name").getAsString() + ".apk").getBytes(StandardCharsets.UTF_8));
                }
            }
            throw new StubServer.ApiError(404, "no such release");
        });
    }

    /** The open city of the request's position (or of its city_id when it sends no position); null when none. */
    static JsonObject city(StubServer.Req req) {
        double lat = parse(req.form.get("lat")), lng = parse(req.form.get("lng"));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : req.store.list("home_cities")) {
            JsonObject c = e.getAsJsonObject();
            if (lat == 0 && lng == 0) {
                if (c.get("city_id").getAsString().equals(req.form.get("city_id"))) return c;
                continue;
            }
            double km = km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble());
            if (km <= c.get("radius_km").getAsDouble() && km < best) {
                best = km;
                nearest = c;
            }
        }
        return nearest;
    }

    /** {"<key>": {"items": the seed section home_<key> kept to the request's city}} */
    private static JsonObject cityItems(StubServer.Req req, String key) {
        JsonObject items = new JsonObject();
        items.add("items", ofCity(req.store.list("home_" + key), city(req)));
        JsonObject out = new JsonObject();
        out.add(key, items);
        return out;
    }

    private static JsonArray ofCity(JsonArray all, JsonObject city) {
        JsonArray out = new JsonArray();
        if (city == null) return out;
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("city_id").getAsString().equals(city.get("city_id").getAsString())) out.add(e);
        }
        return out;
    }

    /** The next BARRAGE_PAGE items of "home_barrage", going round; the position is kept in "home_barrage_cursor". */
    private static JsonObject nextBarrage(Store store) {
        synchronized (store) {
            JsonArray all = store.list("home_barrage");
            JsonObject cursor = store.obj("home_barrage_cursor");
            int from = cursor.has("next") ? cursor.get("next").getAsInt() : 0;
            JsonArray items = new JsonArray();
            for (int i = 0; i < Math.min(BARRAGE_PAGE, all.size()); i++) items.add(all.get((from + i) % all.size()));
            cursor.addProperty("next", all.size() == 0 ? 0 : (from + items.size()) % all.size());
            JsonObject out = new JsonObject();
            out.add("items", items);
            return out;
        }
    }

    private static JsonObject newestRelease(Store store) {
        JsonObject newest = null;
        for (JsonElement e : store.list("home_releases")) {
            JsonObject r = e.getAsJsonObject();
            if (newest == null || r.get("version_code").getAsInt() > newest.get("version_code").getAsInt()) newest = r;
        }
        return newest;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double parse(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
