package com.dorronor.common.model;

/** A share the page asks for: type "pyq" (WeChat moments), "qq", else WeChat. */
public class ShareTypeBean {
    public String type;
    public String imgUrl;
    public String link;
    public String title;
    public String desc;
}
