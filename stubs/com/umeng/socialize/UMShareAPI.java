/*
 * Stand-in for Umeng social SDK (com.umeng.socialize): WeChat sign-in. There is no WeChat on this
 * host, so the sign-in service answers on the main thread with one stable made-up identity.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public final class UMShareAPI {
    /** The action code Umeng reports for a profile request. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            Map<String, String> data = new HashMap<>();
            data.put("openid", "stub-openid-" + platform.name().toLowerCase());
            data.put("unionid", "stub-unionid-0001");
            data.put("name", "微信用户");
            data.put("profile_image_url", "");
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }
}
