package com.dorronor.waimai.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.functions.Function;

/**
 * Parses a raw answer into the type argument of the anonymous subclass; an answer whose error is not
 * 0 becomes a {@link ServerErrorException} carrying the server's message.
 */
public abstract class GsonConvertForRx<T> implements Function<String, T> {

    @Override
    public T apply(String json) throws Exception {
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        JsonElement error = answer.get("error");
        int code = error == null || error.isJsonNull() ? 0 : error.getAsInt();
        if (code != 0) {
            JsonElement message = answer.get("message");
            throw new ServerErrorException(code, message == null || message.isJsonNull() ? null : message.getAsString());
        }
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(answer, type);
    }

    public static class ServerErrorException extends RuntimeException {
        public final int error;

        public ServerErrorException(int error, String message) {
            super(message);
            this.error = error;
        }
    }
}
