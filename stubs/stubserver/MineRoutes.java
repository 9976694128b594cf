/*
 * Stand-in backend (see StubServer): the routes of the mine tab — the user's profile and counts
 * (client/member/info), the tab's function groups and switches (client/app/info, seed
 * "mine_app_info", whose links use the app's native "jhapp://" links), the daily sign-in, the
 * user's orders by kind ("from"), status (0 = all) and page (mall/order/orderlist), and the pages
 * the tab's links open ("page/<key>" of seed "mine_pages").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

final class MineRoutes {
    static final int ORDER_PAGE_SIZE = 5;

    private MineRoutes() {
    }

    static void register(StubServer server) {
        server.route("client/member/info", req -> {
            JsonObject user = req.requireUser();
            String uid = user.get("id").getAsString();
            JsonObject out = profile(req.store, uid).deepCopy();
            out.remove("signed_on");
            for (String key : new String[]{"nickname", "face", "mobile", "money"}) out.add(key, user.get(key));
            int unread = 0;
            for (JsonElement e : req.store.list("mine_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (uid.equals(m.get("uid").getAsString()) && !m.get("read").getAsBoolean()) unread++;
            }
            out.addProperty("msg_new_count", String.valueOf(unread));
            out.addProperty("jifen_url", "page/mine_jifen");
            out.addProperty("hongbao_url", "page/mine_hongbao");
            out.addProperty("coupon_url", "page/mine_coupon");
            out.addProperty("gold_link", "page/mine_gold");
            return out;
        });
        server.route("client/app/info", req -> req.store.obj("mine_app_info"));
        server.route("client/member/signin", req -> {
            JsonObject profile = profile(req.store, req.requireUser().get("id").getAsString());
            String today = LocalDate.now().toString();
            synchronized (req.store) {
                if (profile.has("signed_on") && today.equals(profile.get("signed_on").getAsString())) {
                    throw new StubServer.ApiError(1, "今天已经签到过了");
                }
                String jifen = profile.has("jifen") ? profile.get("jifen").getAsString() : "";
                profile.addProperty("jifen", String.valueOf((jifen.isEmpty() ? 0 : Integer.parseInt(jifen)) + 5));
                profile.addProperty("signed_on", today);
                JsonObject out = new JsonObject();
                out.add("jifen", profile.get("jifen"));
                return out;
            }
        });
        server.route("mall/order/orderlist", req -> {
            String uid = req.requireUser().get("id").getAsString();
            String from = req.str("from");
            int status = req.num("status", 0);
            JsonArray mine = new JsonArray();
            for (JsonElement e : req.store.list("mine_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (uid.equals(o.get("uid").getAsString()) && (from == null || from.equals(o.get("from").getAsString()))
                        && (status == 0 || status == o.get("status").getAsInt())) {
                    mine.add(o);
                }
            }
            return Store.page(mine, req.num("page", 1), ORDER_PAGE_SIZE);
        });
        for (String key : server.store.obj("mine_pages").keySet()) {
            server.route("page/" + key, req -> new StubServer.Raw("text/html; charset=utf-8",
                    ("<html><head><meta charset=\"utf-8\"></head><body><p>" + req.store.obj("mine_pages").get(key).getAsString()
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The user's stored counts (seed "mine_profiles"), made empty for a new user. */
    private static JsonObject profile(Store store, String uid) {
        synchronized (store) {
            JsonObject all = store.obj("mine_profiles");
            if (!all.has(uid)) {
                JsonObject p = new JsonObject();
                for (String key : new String[]{"hongbao_count", "coupon_count", "gold"}) p.addProperty(key, "0");
                p.addProperty("jifen", "");
                p.addProperty("allow_tixian", "0");
                all.add(uid, p);
            }
            return all.getAsJsonObject(uid);
        }
    }
}
