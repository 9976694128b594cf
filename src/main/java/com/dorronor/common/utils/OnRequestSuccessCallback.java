package com.dorronor.common.utils;

/** Callback of {@link HttpUtils#postUrl}: gets the raw answer. */
public interface OnRequestSuccessCallback {
    void onSuccess(String url, String json);

    void onBeforeAnimate();

    void onErrorAnimate();
}
