/*
 * Stand-in backend (see StubServer): the routes of the news and life modules (seed life.json).
 *
 * - "life_news": news items, each with its "cate_id"; news/news/getNews pages them by cate_id ("0" = all).
 * - "life_items": life items, each with "from" (life, community, second, job, house), "cat_id"/"cate_id"
 *   (category and sub-category) and "type" ("1" photos, "2" video). life/life/items pages them filtered by
 *   from, cat_id, cate_id and status (the "life" tab index: 0 all, else the type); "comment_items" (the
 *   latest two comments) are sent only for comment_type "last_two"; is_zan and is_follow are the
 *   logged-in user's.
 * - "life_cates": {from: [category with "child" sub-categories]} for life/cate/items.
 * - "life_zans" {uid: [life_id]} and "life_follows" {uid: [followed uid]}: changed by life/zan/zan and
 *   life/collect/collect, which need a login.
 * - "life_modules": the home modules of this area. On start "modules_life" (read by HomeRoutes) is made
 *   from them: a "news" module gets the first news page, a "lifelist" or "lifetuijian" module the first
 *   page of the items of its lifefrom.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class LifeRoutes {
    static final int NEWS_PAGE = 4;
    static final int LIFE_PAGE = 4;

    private LifeRoutes() {
    }

    static void register(StubServer server) {
        buildModules(server.store);

        server.route("news/news/getNews", req -> {
            String cateId = req.str("cate_id");
            return Store.page(news(req.store, cateId), req.num("page", 1), NEWS_PAGE);
        });

        server.route("life/life/items", req -> {
            JsonArray found = new JsonArray();
            JsonObject user = req.user();
            synchronized (req.store) {
                for (JsonElement e : items(req.store, req.str("from"))) {
                    JsonObject item = e.getAsJsonObject();
                    if (!matches(item, "cat_id", req.str("cat_id")) || !matches(item, "cate_id", req.str("cate_id"))) continue;
                    int status = req.num("status", 0);
                    if (status > 0 && !String.valueOf(status).equals(str(item, "type"))) continue;
                    found.add(forUser(req.store, item, user, "last_two".equals(req.str("comment_type"))));
                }
            }
            return Store.page(found, req.num("page", 1), LIFE_PAGE);
        });

        server.route("life/cate/items", req -> {
            JsonElement cates = req.store.obj("life_cates").get(req.str("from") == null ? "" : req.str("from"));
            JsonObject out = new JsonObject();
            out.add("items", cates == null ? new JsonArray() : cates);
            return out;
        });

        server.route("life/zan/zan", req -> {
            String uid = req.requireUser().get("id").getAsString();
            boolean zan = "1".equals(req.str("status"));
            synchronized (req.store) {
                JsonObject item = item(req.store, req.str("life_id"));
                JsonArray zans = userList(req.store, "life_zans", uid);
                JsonPrimitive id = new JsonPrimitive(str(item, "life_id"));
                if (zan != zans.contains(id)) {
                    int count = Math.max(0, parse(str(item, "zan")) + (zan ? 1 : -1));
                    item.addProperty("zan", String.valueOf(count));
                    if (zan) zans.add(id);
                    else zans.remove(id);
                }
            }
            return new StubServer.Reply(zan ? "点赞成功" : "已取消点赞", null);
        });

        server.route("life/collect/collect", req -> {
            String uid = req.requireUser().get("id").getAsString();
            if (!"life_member".equals(req.str("type"))) throw new StubServer.ApiError(1, "不支持的收藏类型");
            String canId = req.str("can_id");
            if (canId == null || canId.isEmpty()) throw new StubServer.ApiError(1, "参数错误");
            if (canId.equals(uid)) throw new StubServer.ApiError(1, "不能关注自己");
            boolean follow = "1".equals(req.str("status"));
            synchronized (req.store) {
                JsonArray follows = userList(req.store, "life_follows", uid);
                JsonPrimitive id = new JsonPrimitive(canId);
                if (follow && !follows.contains(id)) follows.add(id);
                if (!follow) follows.remove(id);
            }
            return new StubServer.Reply(follow ? "关注成功" : "已取消关注", null);
        });
    }

    private static void buildModules(Store store) {
        JsonArray modules = new JsonArray();
        for (JsonElement e : store.list("life_modules")) {
            JsonObject module = e.getAsJsonObject().deepCopy();
            JsonObject element = module.getAsJsonObject("element");
            switch (module.get("module").getAsString()) {
                case "news":
                    element.add("news_items", Store.page(news(store, "0"), 1, NEWS_PAGE).get("items"));
                    break;
                case "lifelist":
                case "lifetuijian":
                    element.add("items", Store.page(items(store, str(element, "lifefrom")), 1, LIFE_PAGE).get("items"));
                    break;
                default:
                    break;
            }
            modules.add(module);
        }
        store.list("modules_life").addAll(modules);
    }

    private static JsonArray news(Store store, String cateId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("life_news")) {
            if (cateId == null || "0".equals(cateId) || cateId.equals(str(e.getAsJsonObject(), "cate_id"))) out.add(e);
        }
        return out;
    }

    private static JsonArray items(Store store, String from) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("life_items")) {
            if (matches(e.getAsJsonObject(), "from", from)) out.add(e);
        }
        return out;
    }

    private static JsonObject item(Store store, String lifeId) {
        for (JsonElement e : store.list("life_items")) {
            if (str(e.getAsJsonObject(), "life_id").equals(lifeId)) return e.getAsJsonObject();
        }
        throw new StubServer.ApiError(1, "信息不存在");
    }

    /** A copy of the item as the user sees it. */
    private static JsonObject forUser(Store store, JsonObject item, JsonObject user, boolean comments) {
        JsonObject out = item.deepCopy();
        if (!comments) out.remove("comment_items");
        String uid = user == null ? null : user.get("id").getAsString();
        boolean zan = uid != null && userList(store, "life_zans", uid).contains(new JsonPrimitive(str(item, "life_id")));
        boolean follow = uid != null && userList(store, "life_follows", uid).contains(new JsonPrimitive(str(item, "uid")));
        out.addProperty("is_zan", zan ? "1" : "0");
        out.addProperty("is_follow", follow ? "1" : "0");
        return out;
    }

    private static JsonArray userList(Store store, String section, String uid) {
        JsonObject all = store.obj(section);
        if (!all.has(uid)) all.add(uid, new JsonArray());
        return all.getAsJsonArray(uid);
    }

    /** True when the filter value is absent or empty, or equals the item's field. */
    private static boolean matches(JsonObject item, String field, String value) {
        return value == null || value.isEmpty() || value.equals(str(item, field));
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
