package com.dorronor.common.utils;

import com.dorronor.waimai.model.Goods;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart, kept on the device (Hawk "shop_cart"): one line per shop, product with its spec
 * ("product:spec"), attribute name and ordering person. A line starts at the goods' start-sale
 * amount and goes when it would drop below it; no add goes past the goods' stock.
 */
public class SaveCommodityUtils {
    private static final String KEY = "shop_cart";

    private static class Line {
        String shop_id;
        String product_id;
        String productId;
        String attr;
        String name;
        String person;
        int num;
    }

    private static List<Line> load() {
        List<Line> lines = new Gson().fromJson(Hawk.get(KEY, "[]"), new TypeToken<List<Line>>() {
        }.getType());
        return lines == null ? new ArrayList<>() : lines;
    }

    private static void save(List<Line> lines) {
        Hawk.put(KEY, new Gson().toJson(lines));
    }

    private static Line find(List<Line> lines, String productId, String name, String personId) {
        for (Line line : lines) {
            if (line.product_id.equals(productId) && String.valueOf(line.name).equals(String.valueOf(name))
                    && line.person.equals(personId)) {
                return line;
            }
        }
        return null;
    }

    /** Adds one (the start-sale amount for a new line); false when the stock does not allow it. */
    public static synchronized boolean addCommodity(Goods goods, String attrName, String shopCartAttrName, String personId) {
        List<Line> lines = load();
        Line line = find(lines, goods.product_id, shopCartAttrName, personId);
        int step = line == null ? Math.max(1, goods.start_selling) : 1;
        if (getGoodsNum(goods.shop_id, goods.product_id) + step > goods.sale_sku) {
            return false;
        }
        if (line == null) {
            line = new Line();
            line.shop_id = goods.shop_id;
            line.product_id = goods.product_id;
            line.productId = goods.productId;
            line.attr = attrName;
            line.name = shopCartAttrName;
            line.person = personId;
            lines.add(line);
        }
        line.num += step;
        save(lines);
        return true;
    }

    /** Takes one away (the whole line below the start-sale amount); false when it is not in the cart. */
    public static synchronized boolean minusCommodity(Goods goods, String shopCartAttrName, String personId) {
        List<Line> lines = load();
        Line line = find(lines, goods.product_id, shopCartAttrName, personId);
        if (line == null) {
            return false;
        }
        if (line.num - 1 < Math.max(1, goods.start_selling)) {
            lines.remove(line);
        } else {
            line.num--;
        }
        save(lines);
        return true;
    }

    /** The count of a product with its spec in a shop, for all ordering persons. */
    public static int getGoodsNum(String shopId, String productId) {
        return sum(shopId, productId, null, null);
    }

    /** The count of a product with its spec in a shop, for one ordering person. */
    public static int getGoodsNum(String shopId, String productId, String personId) {
        return sum(shopId, productId, null, personId);
    }

    /** The count of a product over all its specs in a shop (productId without spec), for one person. */
    public static int getTotalGoodNum(String shopId, String productId, String personId) {
        return sum(shopId, null, productId, personId);
    }

    /** The count of one line: product with its spec, attribute name and person. */
    public static synchronized int getCommodityCount(String productId, String shopCartAttrName, String personId) {
        Line line = find(load(), productId, shopCartAttrName, personId);
        return line == null ? 0 : line.num;
    }

    /** Everything in the cart. */
    public static int getAllCommodityCount() {
        return sum(null, null, null, null);
    }

    private static synchronized int sum(String shopId, String productIdWithSpec, String productId, String personId) {
        int n = 0;
        for (Line line : load()) {
            if ((shopId == null || shopId.equals(line.shop_id))
                    && (productIdWithSpec == null || productIdWithSpec.equals(line.product_id))
                    && (productId == null || productId.equals(line.productId))
                    && (personId == null || personId.equals(line.person))) {
                n += line.num;
            }
        }
        return n;
    }
}
