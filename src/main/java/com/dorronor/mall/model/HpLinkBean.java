package com.dorronor.mall.model;

/** An image with a link, as the home modules configure them. */
public class HpLinkBean {
    public String banner;
    public String title;
    public String advlink;
}
