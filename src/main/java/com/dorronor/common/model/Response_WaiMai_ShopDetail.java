package com.dorronor.common.model;

/** The answer of client/waimai/shop/product. */
public class Response_WaiMai_ShopDetail {
    public String error;
    public String message;
    public Data_WaiMai_ShopDetail data;
}
