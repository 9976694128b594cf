package com.dorronor.common.model;

import java.util.List;

/** The activities of the city shown in the home popup (client/waimai/popup/getPopupHuodong). */
public class ActivityDataInfo {
    private HuodongBean huodong;

    public HuodongBean getHuodong() {
        return huodong;
    }

    public static class HuodongBean {
        public List<ItemsBean> items;
    }

    public static class ItemsBean {
        public String logo;
        public String title;
        public String subtitle;
        public String intro;
        public String btnlabel;
        public String link;
    }
}
