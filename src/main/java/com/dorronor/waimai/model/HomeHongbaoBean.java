package com.dorronor.waimai.model;

import java.util.List;

/** The "fixbox" module: the floating red-packet box, shown when open is "1". */
public class HomeHongbaoBean {
    public String open;
    public List<ContentBean> content;

    public static class ContentBean {
        public String banner;
        public String advlink;
    }
}
