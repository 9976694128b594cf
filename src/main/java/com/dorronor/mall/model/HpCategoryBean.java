/*
 * Gson model whose entries are image links with function_name and params added; the JSON key
 * default lands in defaultX.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpCategoryBean {
    public List<ContentBean> content;
    @SerializedName("default")
    public String defaultX;
    public String background_color;

    public static class ContentBean extends HpLinkBean {
        public String function_name;
        public String params;
    }
}
