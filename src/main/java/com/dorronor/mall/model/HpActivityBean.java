/*
 * Gson model: a title link, content links, a background colour, and the JSON key default kept as
 * defaultX.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpActivityBean {
    @SerializedName("default")
    public String defaultX;
    public HpLinkBean title;
    public List<HpLinkBean> content;
    public String background_color;
}
