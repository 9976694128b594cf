package com.dorronor.mall.model;

import java.util.ArrayList;
import java.util.List;

/** The page's top menu: its title, icon, the page it belongs to and its items. */
public class WebMenuJsonBean {
    public String title;
    public String icon;
    public String page = "";
    public List<ItemsBean> items = new ArrayList<>();

    public static class ItemsBean {
        public String icon;
        public String title;
        public String function_name;
        public String params;
    }
}
