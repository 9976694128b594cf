package com.dorronor.common.model;

import java.util.ArrayList;
import java.util.List;

/** The "newstuijian" home module: a head image and news titles for the marquee. */
public class HpNewsRecommend {
    public String advlink;
    public Title title = new Title();
    public List<Item> items = new ArrayList<>();

    public static class Title {
        public String photo;
    }

    public static class Item {
        public String title;
        public String link;
    }
}
