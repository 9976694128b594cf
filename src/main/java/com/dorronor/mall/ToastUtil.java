/*
 * Forwards both show overloads to the common ToastUtil. debugShow first checks the FLAG_DEBUGGABLE
 * bit of the running app before showing anything.
 */
package com.dorronor.mall;

import android.content.pm.ApplicationInfo;

import com.blankj.utilcode.util.Utils;

public class ToastUtil {
    public static void show(String msg) {
        com.dorronor.common.utils.ToastUtil.show(msg);
    }

    public static void show(int resId) {
        com.dorronor.common.utils.ToastUtil.show(resId);
    }

    /** Shown only in a debuggable build. */
    public static void debugShow(int resId) {
        if ((Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) show(resId);
    }
}
