package com.dorronor.common.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of {@link HttpUtils#postUrlWithBaseResponse}: the answer is parsed into the type argument
 * given to the anonymous subclass.
 */
public abstract class OnRequestSuccess<T> {
    public void onSuccess(String url, T data) {
    }

    public void onFailure(Exception e) {
    }

    Type dataType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
    }
}
