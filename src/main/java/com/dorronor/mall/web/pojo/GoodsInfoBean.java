package com.dorronor.mall.web.pojo;

/** A product the page opens; true_type "0"/"1" rush-buy, "2" bargain, "3" group-buy. */
public class GoodsInfoBean {
    public String true_type;
    public String product_id;
}
