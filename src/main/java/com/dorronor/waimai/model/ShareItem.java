package com.dorronor.waimai.model;

/** What ShareDialog shares: a link with title, description and a logo URL or image resource. */
public class ShareItem {
    public String logo;
    public int imageResId;
    public String title;
    public String description;
    public String url;

    public void setImageResId(int resId) {
        imageResId = resId;
    }
}
