/*
 * Short toasts shown on the application context, so callers need no activity. Empty text shows
 * nothing.
 */
package com.dorronor.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public static void show(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(com.blankj.utilcode.util.Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        // The resource is resolved to text first, so the same empty check applies.
        show(com.blankj.utilcode.util.Utils.getApp().getString(resId));
    }
}
