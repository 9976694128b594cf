package com.dorronor.mall.model;

import java.util.List;

/** Barrage items (client/index/getBarrage, and the index list "barrage"). */
public class HpBarrageItemBean {
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String photo;
        public String title;
        public String format_time;
    }
}
