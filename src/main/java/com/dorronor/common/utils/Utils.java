/*
 * Static helpers the screens share: Glide image loading in plain, centre-cropped, rounded and
 * circular shapes, lenient parsing of colours and numbers that falls back to transparent or zero,
 * a double-tap check built on one shared timestamp, and the logout path that clears the stored
 * login and opens the login screen. The number parsers chain together. parseInt and parseLong
 * retry through parseDouble when the text isn't a whole number, so a decimal string is truncated
 * rather than rejected.
 */
package com.dorronor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorronor.common.activity.Login2Activity;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class Utils {
    /**
     * Uptime of the last isFastDoubleClick call, shared by every caller, so a tap on one view
     * followed within 500 ms by a tap on another view also counts as a double click.
     */
    private static long lastClickTime;

    public static void LoadUrlImage(Context context, String url, ImageView iv) {
        // Falls back to the view's own context when none is passed.
        Glide.with(context == null ? iv.getContext() : context).load(url).into(iv);
    }

    public static void LoadStrPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).centerCrop().into(iv);
    }

    public static void LoadRoundPicture(Context context, String url, ImageView iv) {
        // The corner radius is 6 dp in pixels, so at density 3.0 it is 18 px. Center crop runs
        // before rounding so the corners land on the cropped edges.
        int radius = (int) (6 * context.getResources().getDisplayMetrics().density);
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(iv);
    }

    public static void LoadCirclePicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(iv);
    }

    /** A colour with or without the leading '#'; transparent when empty or malformed. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) return Color.TRANSPARENT;
        try {
            // Adds a missing '#', so "ff0000" and "#ff0000" parse alike.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    public static int parseInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // A decimal like "12.7" fails the integer parse and comes back as 12 through
            // parseDouble and the cast; text that no parse accepts gives 0.
            return (int) parseDouble(s);
        }
    }

    public static long parseLong(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return (long) parseDouble(s);
        }
    }

    public static double parseDouble(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for a second tap less than half a second after the last one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long gap = now - lastClickTime;
        lastClickTime = now;
        // Every call moves lastClickTime forward, double or not, so three taps 300 ms apart report
        // false, true, true.
        return gap > 0 && gap < 500;
    }

    public static Intent getLoginIntent(Context context) {
        return new Intent(context, Login2Activity.class);
    }

    public static void goLogin(Context context) {
        Login2Activity.goLogin(context);
    }

    /** Handles a server error code: "101" (login needed) drops the stored login and opens login. */
    public static void exit(Context context, String error) {
        if (!"101".equals(error)) return;
        // Clears the in-memory token as well as the two Hawk keys that LoginViewModel writes on a
        // successful login.
        Api.TOKEN = "";
        Hawk.delete("token");
        Hawk.delete("user");
        goLogin(context);
    }

    /** Appends the stack trace to crash.log in the app's files folder. */
    public static void saveCrashInfo2File(Throwable e) {
        File file = new File(com.blankj.utilcode.util.Utils.getApp().getFilesDir(), "crash.log");
        // The append flag of FileWriter keeps earlier crashes in the file; a failed write is
        // swallowed, so logging a crash never throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(new Date());
            e.printStackTrace(out);
        } catch (Exception ignored) {
        }
    }
}
