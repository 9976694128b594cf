package com.dorronor.waimai.model;

import java.util.ArrayList;
import java.util.List;

/** The quick filters chosen on the home shop list; each is sent as one more request key. */
public class FilterBean {
    private static final List<FilterBean> data = new ArrayList<>();

    public final String key;
    public final Object value;

    private FilterBean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public static void init() {
        data.clear();
    }

    public static List<FilterBean> getData() {
        return data;
    }

    public static boolean has(String key) {
        for (FilterBean b : data) {
            if (b.key.equals(key)) return true;
        }
        return false;
    }

    /** Adds the filter key when absent, removes it when present. */
    public static void toggle(String key) {
        if (has(key)) {
            data.removeIf(b -> b.key.equals(key));
        } else {
            data.add(new FilterBean(key, "1"));
        }
    }
}
