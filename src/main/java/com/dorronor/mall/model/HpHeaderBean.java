/*
 * Plain Gson model with one field per JSON key. default is a Java keyword, so that key maps onto
 * defaultX, and weather is a nested object of four strings.
 */
package com.dorronor.mall.model;

import com.google.gson.annotations.SerializedName;

/** The "header" module: search-bar style, colours, icons, search target and weather. */
public class HpHeaderBean {
    @SerializedName("default")
    public String defaultX;
    public String background_color;
    public String color;
    public String arrowd;
    public String location;
    public String so_title;
    public String so;
    public WeatherBean weather;

    public static class WeatherBean {
        public String icon;
        public String temperature;
        public String title;
        public String indicator;
    }
}
