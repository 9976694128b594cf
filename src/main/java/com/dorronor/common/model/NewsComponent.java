package com.dorronor.common.model;

import java.util.ArrayList;
import java.util.List;

/** The "news" home module: the first page of news and the news categories. */
public class NewsComponent {
    public List<Item> news_items = new ArrayList<>();
    public List<CateItem> cate_items = new ArrayList<>();

    public static class Item {
        public String title;
        public String thumb;
        public String format_dateline;
        public String link;
    }

    public static class CateItem {
        public String cate_id;
        public String title;
    }
}
