package com.dorronor.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The "lifetuijian" home module: a list of life items of one kind (lifefrom) in a style (default). */
public class HpLifeRecommendBean {
    public Title title;
    public String lifefrom;
    @SerializedName("default")
    public String defaultX = "1";
    public List<LifeInfoBean> items = new ArrayList<>();

    public static class Title {
        public String photo;
        public String advlink;
    }
}
