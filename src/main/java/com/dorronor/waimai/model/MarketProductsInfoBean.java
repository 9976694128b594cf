package com.dorronor.waimai.model;

/** A goods category of a shop. */
public class MarketProductsInfoBean {
    public String cate_id;
    public String parent_id;
    public String title;
    public String shop_id;
}
