/*
 * Gson model with all data under items, which is created empty so it is non-null before parsing.
 * The prices and share link stay strings, and userinfo holds a face and a nickname.
 */
package com.dorronor.mall.model;

/** A group-buy order to share. */
public class PintuanDetailInfoBean {
    public Items items = new Items();

    public static class Items {
        public ShareInfoBean share_info;
        public String photo;
        public String title;
        public String huodong_price;
        public String max_price;
        public String share_link;
        public User userinfo;
    }

    public static class User {
        public String face;
        public String nickname;
    }
}
