package com.dorronor.mall.web.pojo;

/** A shop (and optionally one of its products) the page opens. */
public class ShopInfoBean {
    public String shop_id;
    public String product_id;
}
