/*
 * Stand-in backend (see StubServer): the routes of a shop's goods. The shops, their goods categories
 * and their goods (with specs, attributes, stock and start-sale amounts) are the seed arrays
 * "shop_shops", "shop_cates" and "shop_products" (shop.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ShopRoutes {
    private ShopRoutes() {
    }

    static void register(StubServer server) {
        // A shop's name, categories and goods.
        server.route("client/waimai/shop/detail", req -> {
            String shopId = req.str("shop_id");
            JsonObject shop = find(req.store.list("shop_shops"), "shop_id", shopId);
            if (shop == null) throw new StubServer.ApiError(1, "店铺不存在");
            JsonObject out = new JsonObject();
            out.add("title", shop.get("title"));
            out.add("cates", filter(req.store.list("shop_cates"), "shop_id", shopId));
            out.add("items", filter(req.store.list("shop_products"), "shop_id", shopId));
            return out;
        });

        // One product's detail; the id may carry the spec ("p11:2").
        server.route("client/waimai/shop/product", req -> {
            String productId = String.valueOf(req.str("product_id")).split(":")[0];
            JsonObject product = find(req.store.list("shop_products"), "product_id", productId);
            if (product == null) throw new StubServer.ApiError(1, "商品不存在");
            JsonObject out = new JsonObject();
            out.add("detail", product);
            return out;
        });
    }

    private static JsonArray filter(JsonArray all, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) out.add(e);
        }
        return out;
    }

    private static JsonObject find(JsonArray all, String key, String value) {
        JsonArray found = filter(all, key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }
}
