/*
 * All shop fields arrive as text, and youhui as a list of strings. has_more tells whether another
 * page follows.
 */
package com.dorronor.waimai.model;

import java.util.List;

/** A page of the home shop list (client/waimai/shop/shoplist). */
public class HomeShopItems {
    public List<ItemsBean> items;
    public boolean has_more;

    public static class ItemsBean {
        public String shop_id;
        public String title;
        public String logo;
        public String score;
        public String orders;
        public String juli_label;
        public String pei_time;
        public String min_amount;
        public String pei_amount;
        public List<String> youhui;
    }
}
