/*
 * Stand-in for OkGo 3.x (com.lzy.okgo): a form POST.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build(FormBody body) {
        return new okhttp3.Request.Builder().post(body);
    }
}
