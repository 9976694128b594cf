/*
 * Stand-in backend (see StubServer): the routes of the mall and waimai home modules.
 *
 * The modules themselves are the seed array "modules_mall" (modules.json), which client/index/index
 * (HomeRoutes) puts in its answer; the first pages of the shop list ("waimai") and of the goods
 * module ("product") are put in the section "lists_mall" here, from the same data the routes page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ModuleRoutes {
    static final int SHOP_PAGE = 4;
    static final int GOODS_PAGE = 4;
    /** The shop flags a request can ask for with the value "1" (filter popup, tabs and quick filters). */
    static final String[] FLAGS = {"roof_pei", "shop_pei", "is_ziti", "manjian", "manfan", "youhui_first", "coupon",
            "is_new", "online_pay", "is_daofu", "free_pei", "zero_amount"};

    private ModuleRoutes() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        JsonObject lists = store.obj("lists_mall");
        lists.add("waimai", Store.page(store.list("modules_shops"), 1, SHOP_PAGE));
        lists.add("product", Store.page(store.list("modules_goods"), 1, GOODS_PAGE));

        server.route("client/waimai/cate/index", req -> {
            JsonObject out = new JsonObject();
            out.add("items", req.store.list("modules_waimai_cates"));
            return out;
        });

        // Shops of a category (or of its children), in an average-price range, with every flag asked
        // for, in the asked order; a page at a time.
        server.route("client/waimai/shop/shoplist", req -> {
            List<String> cates = cateAndChildren(req.store, req.str("cate_id"));
            String[] range = (req.str("average_price") == null ? "0" : req.str("average_price")).split("-");
            double min = parse(range[0], 0), max = range.length > 1 ? parse(range[1], Double.MAX_VALUE) : Double.MAX_VALUE;
            List<JsonObject> shops = new ArrayList<>();
            for (JsonElement e : req.store.list("modules_shops")) {
                JsonObject s = e.getAsJsonObject();
                double avg = s.get("avg_price").getAsDouble();
                if (cates != null && !cates.contains(s.get("cate_id").getAsString())) continue;
                if (avg < min || avg > max) continue;
                boolean ok = true;
                for (String flag : FLAGS) {
                    if ("1".equals(req.str(flag)) && !"1".equals(s.get(flag).getAsString())) ok = false;
                }
                if (ok) shops.add(s);
            }
            Comparator<JsonObject> order = order(req.str("order"));
            if (order != null) shops.sort(order);
            JsonArray all = new JsonArray();
            shops.forEach(all::add);
            return Store.page(all, req.num("page", 1), SHOP_PAGE);
        });

        // The goods module's list: the goods of a category ("" for all), a page at a time.
        server.route("client/mall/product/items", req -> {
            String cate = req.str("cate_id");
            JsonArray all = new JsonArray();
            for (JsonElement e : req.store.list("modules_goods")) {
                if (cate == null || cate.isEmpty() || cate.equals(e.getAsJsonObject().get("cate_id").getAsString())) all.add(e);
            }
            return Store.page(all, req.num("page", 1), GOODS_PAGE);
        });
    }

    /** The category and its children's ids; null (no filter) for an empty id. */
    private static List<String> cateAndChildren(Store store, String cateId) {
        if (cateId == null || cateId.isEmpty()) return null;
        List<String> ids = new ArrayList<>();
        ids.add(cateId);
        for (JsonElement e : store.list("modules_waimai_cates")) {
            JsonObject c = e.getAsJsonObject();
            if (!cateId.equals(c.get("cate_id").getAsString())) continue;
            for (JsonElement child : c.getAsJsonArray("childrens")) ids.add(child.getAsJsonObject().get("cate_id").getAsString());
        }
        return ids;
    }

    private static Comparator<JsonObject> order(String key) {
        if (key == null) return null;
        switch (key) {
            case "juli": return Comparator.comparingDouble(s -> s.get("juli").getAsDouble());
            case "score": return Comparator.comparingDouble((JsonObject s) -> s.get("score").getAsDouble()).reversed();
            case "sales": return Comparator.comparingInt((JsonObject s) -> s.get("orders").getAsInt()).reversed();
            case "ptime": return Comparator.comparingInt(s -> Integer.parseInt(s.get("pei_time").getAsString().replaceAll("\\D", "")));
            case "price": return Comparator.comparingDouble(s -> s.get("min_amount").getAsDouble());
            default: return null;
        }
    }

    private static double parse(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
