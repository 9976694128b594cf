/*
 * Stand-in backend (see StubServer): the live rooms (seed "live_rooms", status "0" living, "1" good,
 * "2" replay) and the shops each user follows (seed "live_follows": user id -> shop ids). Every room
 * is answered with "is_subscribe" ("1" when the requesting user follows its shop).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class LiveRoutes {
    static final int PAGE_SIZE = 4;

    private LiveRoutes() {
    }

    static void register(StubServer server) {
        server.route("client/live/index/index", req -> {
            JsonObject user = req.user();
            String status = req.str("status") == null ? "0" : req.str("status");
            return rooms(req.store, user, r -> status.equals(r.get("status").getAsString()), req.num("page", 1));
        });
        server.route("client/live/subscribe/index", req -> {
            JsonObject user = req.requireUser();
            JsonArray follows = follows(req.store, user);
            return rooms(req.store, user, r -> follows.contains(r.get("shop_id")), req.num("page", 1));
        });
        server.route("client/live/subscribe/subscribe", req -> {
            JsonObject user = req.requireUser();
            String shopId = req.str("shop_id");
            boolean known = false;
            for (JsonElement e : req.store.list("live_rooms")) {
                known |= e.getAsJsonObject().get("shop_id").getAsString().equals(shopId);
            }
            if (!known) throw new StubServer.ApiError(1, "店铺不存在");
            boolean follow = "1".equals(req.str("status"));
            synchronized (req.store) {
                JsonArray follows = follows(req.store, user);
                JsonPrimitive id = new JsonPrimitive(shopId);
                if (follow && !follows.contains(id)) follows.add(id);
                if (!follow) follows.remove(id);
            }
            JsonObject out = new JsonObject();
            out.addProperty("shop_id", shopId);
            out.addProperty("is_subscribe", follow ? "1" : "0");
            return out;
        });
    }

    private interface Filter {
        boolean keep(JsonObject room);
    }

    private static JsonObject rooms(Store store, JsonObject user, Filter filter, int page) {
        synchronized (store) {
            JsonArray follows = user == null ? new JsonArray() : follows(store, user);
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("live_rooms")) {
                JsonObject room = e.getAsJsonObject();
                if (!filter.keep(room)) continue;
                JsonObject shown = room.deepCopy();
                shown.addProperty("is_subscribe", follows.contains(room.get("shop_id")) ? "1" : "0");
                out.add(shown);
            }
            return Store.page(out, page, PAGE_SIZE);
        }
    }

    private static JsonArray follows(Store store, JsonObject user) {
        synchronized (store) {
            JsonObject all = store.obj("live_follows");
            String uid = user.get("id").getAsString();
            if (!all.has(uid)) all.add(uid, new JsonArray());
            return all.getAsJsonArray(uid);
        }
    }
}
