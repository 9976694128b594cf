package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The goods module: its style and the categories of its list. */
public class HpGoodsBean {
    @SerializedName("new")
    public HpListModuleBean.NewBean newX;
    public List<CateBean> cates;

    public static class CateBean {
        public String cate_id;
        public String title;
    }
}
