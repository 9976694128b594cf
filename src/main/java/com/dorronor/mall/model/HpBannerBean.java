/*
 * Gson model: a list of image links and string fields, each filled from the JSON key of its name.
 */
package com.dorronor.mall.model;

import java.util.List;

public class HpBannerBean {
    public String adminClass;
    public List<HpLinkBean> content;
    public String banner_lunbo;
    public String advlink;
    public String background_color;
}
