/*
 * Wraps the red packet list as hongbao.items; getHongBao() returns null when no hongbao object was
 * assigned, so callers check it before reading items.
 */
package com.dorronor.common.model;

import java.util.List;

/** The red packets of the city (client/waimai/index/getTjHongbao). */
public class HongbaoData {
    private HongBaoBean hongbao;

    public HongBaoBean getHongBao() {
        return hongbao;
    }

    public static class HongBaoBean {
        public List<ItemsBean> items;
    }

    public static class ItemsBean {
        public String hongbao_id;
        public String amount;
        public String title;
        public String intro;
    }
}
