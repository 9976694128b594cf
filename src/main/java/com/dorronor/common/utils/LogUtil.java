package com.dorronor.common.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("LogUtil", msg);
    }
}
