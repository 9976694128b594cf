package com.dorronor.waimai.model;

/** A category node of a shop's category tree. */
public class CateNodeInfo {
    public String cate_id;
    public String parent_id;
    public String title;
    public String shop_id;
}
