package com.dorronor.mall.model;

import android.graphics.Bitmap;

/** A bargain to share; qrBitmap is the QR code of the share link, made by the app. */
public class CutShareInfo {
    public ShareInfoBean share_info;
    public String photo;
    public String title;
    public String price;
    public CutUser userinfo;
    public transient Bitmap qrBitmap;

    public static class CutUser {
        public String face;
        public String nickname;
        public String cut_price;
    }
}
