/*
 * Each category can hold childrens of its own type, so the tree nests to any depth.
 */
package com.dorronor.waimai.model;

import java.util.List;

/** The waimai shop categories (client/waimai/cate/index). */
public class HomeCategory {
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String cate_id;
        public String title;
        public List<ItemsBean> childrens;
    }
}
