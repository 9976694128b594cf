/*
 * Gson model. HpRushBuyBean, HpGroupBuyBean, HpBargainBean and HpRecommendBean extend it without
 * adding fields, so all four parse the same JSON shape.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The common shape of the goods list modules (rush-buy, group-buy, bargain, recommend). */
public class HpListModuleBean {
    public TitleBean title;
    public List<ItemBean> items;
    /**
     * default and new are Java keywords, so those JSON keys are bound to defaultX and newX.
     */
    @SerializedName("default")
    public String defaultX;
    @SerializedName("new")
    public NewBean newX;
    public String button;

    public static class TitleBean {
        public String style;
        public String photo;
    }

    public static class NewBean {
        public String style;
        public String color;
    }

    public static class ItemBean {
        public String product_id;
        public String title;
        public String photo;
        public String price;
        public String old_price;
        public String sales;
        public String link;
    }
}
