/*
 * Read by ShopLayoutListener. defaultX (the JSON key default) of two, three or four shows that
 * many title tabs, and any other value shows none. from, youhui and tab_info go on to
 * WaiMaiShopCategory.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpShopBean {
    public String from;
    @SerializedName("default")
    public String defaultX;
    public String youhui;
    public QuickFilterBean quick_filter;
    public List<TabInfoBean> tab_info;

    public static class QuickFilterBean {
        public String open;
        public List<ContentBean> content;

        public static class ContentBean {
            public String title;
            public String key;
        }
    }

    public static class TabInfoBean {
        public String title;
        public String cate_id;
        public String pei_filter;
    }
}
