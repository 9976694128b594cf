package com.dorronor.waimai.model;

/** The deprecated same-city module; kept only so its builder compiles. */
public class HomeSameCityInfoRecommend {
    public TitleBean title;

    public static class TitleBean {
        public String style;
        public String photo;
        public String advlink;
    }
}
