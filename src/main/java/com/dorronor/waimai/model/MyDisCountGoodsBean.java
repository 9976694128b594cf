/*
 * A titled list of discounted products: an HpLinkBean heading, and items that each carry shop and
 * product ids, a photo, and the current and old price as text.
 */
package com.dorronor.waimai.model;

import com.dorronor.mall.model.HpLinkBean;

import java.util.List;

public class MyDisCountGoodsBean {
    public HpLinkBean title;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String shop_id;
        public String product_id;
        public String title;
        public String photo;
        public String price;
        public String old_price;
    }
}
