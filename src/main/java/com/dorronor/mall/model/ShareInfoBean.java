package com.dorronor.mall.model;

/** The share of a bargain or group-buy activity. */
public class ShareInfoBean {
    public String title;
    public String desc;
    public String img;
    public String link;
}
