/*
 * Stand-in for OkGo 3.x (com.lzy.okgo), the HTTP library ImageCodeDialog uses: builds a form POST and
 * hands it on to OkHttp; the callback runs on the main thread.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
