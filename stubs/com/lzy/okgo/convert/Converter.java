/*
 * Stand-in for OkGo 3.x (com.lzy.okgo): turns the raw OkHttp answer into the callback's type (runs in
 * the background).
 */
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
