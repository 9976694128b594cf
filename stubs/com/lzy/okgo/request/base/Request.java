/*
 * Stand-in for OkGo 3.x (com.lzy.okgo): a request being built; execute() sends it through OkHttp in the
 * background, converts the answer there with the callback, and reports on the main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder build(FormBody body);

    public void execute(Callback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        // Each call is sent once, with no cache mode or retry, so a network failure goes straight
        // to onError, whereas OkGo can retry and serve cached answers.
        OkGo.getClient().newCall(build(form.build()).url(url).tag(tag).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    callback.onError(Response.error(e));
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code());
                    response = Response.success(callback.convertResponse(raw));
                } catch (Throwable t) {
                    response = Response.error(t);
                } finally {
                    raw.close();
                }
                Response<T> answer = response;
                main.post(() -> {
                    if (answer.isSuccessful()) callback.onSuccess(answer);
                    else callback.onError(answer);
                    callback.onFinish();
                });
            }
        });
    }
}
