/*
 * Gson model of recommended products. Each item names its product and shop by id and title, with
 * photo, price and sales as strings; the JSON key default lands in defaultX.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpRecommendProduct {
    @SerializedName("default")
    public String defaultX;
    public List<ProductBean> items;

    public static class ProductBean {
        public String shop_id;
        public String product_id;
        public String title;
        public String photo;
        public String price;
        public String shop_title;
        public String sales;
    }
}
