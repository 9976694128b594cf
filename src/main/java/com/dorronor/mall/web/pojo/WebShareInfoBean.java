package com.dorronor.mall.web.pojo;

/** What the page shares through the share dialog. */
public class WebShareInfoBean {
    public String imgUrl;
    public String title;
    public String desc;
    public String link;
}
