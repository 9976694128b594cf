/*
 * Holds one shop-detail answer: title, cates and items fill the shop's goods page, while detail
 * carries one product. The list fields start as empty lists, so an object whose lists were never
 * assigned can be iterated without a null check.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop's goods (client/waimai/shop/detail: title, cates, items) or one product
 * (client/waimai/shop/product: detail).
 */
public class Data_WaiMai_ShopDetail {
    public String title;
    public List<com.dorronor.waimai.model.MarketProductsInfoBean> cates = new ArrayList<>();
    public List<DetailEntity> items = new ArrayList<>();
    public DetailEntity detail;

    /**
     * Serializable so a product can travel in an Intent or Bundle. Its nested spec types implement
     * Serializable too, because serializing a product writes every element of its lists, and a
     * non-serializable element would throw NotSerializableException.
     */
    public static class DetailEntity implements Serializable {
        public String product_id;
        public String shop_id;
        public String cate_id;
        public String cat_id;
        public String cate_str;
        public String title;
        public String photo;
        public String price;
        public String oldprice;
        public String package_price;
        public String unit;
        public String sales;
        public String good;
        public String intro;
        public String is_spec;
        public String is_must;
        public String is_discount;
        public String is_half;
        public String halflabel;
        public String chucan_time_label;
        public int sale_sku;
        public int start_selling;
        /**
         * Each entry carries its own prices and counts, separate from the product-level ones
         * above.
         */
        public List<SpecsEntity> specs = new ArrayList<>();
        public List<SpecificationEntity> specification = new ArrayList<>();

        public static class SpecsEntity implements Serializable {
            public String spec_id;
            public String spec_name;
            public String spec_photo;
            public String price;
            public String oldprice;
            public String package_price;
            public String is_discount;
            public String diffprice;
            public int sale_sku;
            public int start_selling;
        }

        /** An attribute (such as 辣度) and its values; the first value is the default. */
        public static class SpecificationEntity implements Serializable {
            public String key;
            public List<String> val = new ArrayList<>();
        }
    }
}
