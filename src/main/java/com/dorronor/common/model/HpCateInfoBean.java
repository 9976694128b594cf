/*
 * Sub-categories sit in child, an empty list by default; the chooser adapters compare them by
 * cate_id rather than as objects.
 */
package com.dorronor.common.model;

import java.util.ArrayList;
import java.util.List;

/** A life category with its sub-categories (life/cate/items). */
public class HpCateInfoBean {
    public String cate_id;
    public String title;
    public List<HpSubCateInfoBean> child = new ArrayList<>();

    public static class HpSubCateInfoBean {
        public String cate_id;
        public String parent_id;
        public String title;
    }
}
