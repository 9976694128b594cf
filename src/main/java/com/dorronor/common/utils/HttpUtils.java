package com.dorronor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts to the backend: form field API names the route, json carries the request, plus the login
 * token, the location, the city and the language. Callbacks run on the main thread.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private static Call call(String api, String json) {
        FormBody body = new FormBody.Builder()
                .add("API", api)
                .add("json", json == null ? "" : json)
                .add("token", Api.TOKEN == null ? "" : Api.TOKEN)
                .add("lng", String.valueOf(Api.LON))
                .add("lat", String.valueOf(Api.LAT))
                .add("city_id", Api.CITY_ID == null ? "" : Api.CITY_ID)
                .add("lang", Api.language == null ? "" : Api.language)
                .build();
        return CLIENT.newCall(new Request.Builder().url(Api.BASE_URL).post(body).build());
    }

    private interface Answer {
        void onAnswer(String body, Exception error);
    }

    /** Posts in the background and hands the body (or the failure) to the main thread. */
    private static void post(Context context, String api, String json, boolean showDialog, Answer answer) {
        if (showDialog) ProgressDialogUtil.showProgressDialog(context);
        Handler main = new Handler(Looper.getMainLooper());
        call(api, json).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    if (showDialog) ProgressDialogUtil.dismiss(context);
                    answer.onAnswer(null, e);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                main.post(() -> {
                    if (showDialog) ProgressDialogUtil.dismiss(context);
                    answer.onAnswer(body, null);
                });
            }
        });
    }

    /** Hands the raw answer to the callback, whatever its error code. */
    public static void postUrl(Context context, String api, String json, boolean showDialog,
                               OnRequestSuccessCallback callback) {
        callback.onBeforeAnimate();
        post(context, api, json, showDialog, (body, error) -> {
            if (error != null) {
                LogUtil.i(api + " failed: " + error);
                callback.onErrorAnimate();
            } else {
                callback.onSuccess(api, body);
            }
        });
    }

    /**
     * Parses the answer into the callback's type argument; onSuccess gets it only when its error
     * is 0, else the server's message is shown and onFailure gets a ServerErrorException.
     */
    public static <T> void postUrlWithBaseResponse(Context context, String api, String json, boolean showDialog,
                                                   OnRequestSuccess<T> callback) {
        post(context, api, json, showDialog, (body, error) -> {
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            T data;
            BaseResponse<?> head;
            try {
                Gson gson = new Gson();
                head = gson.fromJson(body, BaseResponse.class);
                data = gson.fromJson(body, callback.dataType());
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            if (head == null || head.error != 0) {
                String message = head == null ? null : head.message;
                ToastUtil.show(message);
                callback.onFailure(new com.dorronor.waimai.utils.GsonConvertForRx.ServerErrorException(
                        head == null ? -1 : head.error, message));
            } else {
                callback.onSuccess(api, data);
            }
        });
    }

    /** The raw answer, fetched on the subscribing thread when subscribed. */
    public static Flowable<String> postWithObserver(String api, String json) {
        return Flowable.fromCallable(() -> {
            try (Response response = call(api, json).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                return response.body().string();
            }
        });
    }
}
