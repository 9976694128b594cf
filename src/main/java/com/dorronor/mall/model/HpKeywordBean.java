/*
 * Gson model: keywords as a list of one-field objects, plus a text colour and a background colour.
 */
package com.dorronor.mall.model;

import java.util.List;

public class HpKeywordBean {
    public List<KeywordBean> content;
    public String color;
    public String background_color;

    public static class KeywordBean {
        public String keyword;
    }
}
