package com.dorronor.mall.web;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dorronor.common.utils.Api;

/** Gives a page the login: the token as the cookie "token" for the page's address. */
public class CookieUtils {
    /** token: the token to set; null or empty takes the current login's (Api.TOKEN). */
    public static void synchronizedCookie(String url, String token) {
        if (TextUtils.isEmpty(url)) return;
        String value = TextUtils.isEmpty(token) ? Api.TOKEN : token;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "token=" + (value == null ? "" : value));
        cookieManager.flush();
    }
}
