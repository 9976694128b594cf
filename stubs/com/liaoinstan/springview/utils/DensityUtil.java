/*
 * Stand-in for SpringView's com.liaoinstan.springview.utils.DensityUtil: dp to pixels.
 */
package com.liaoinstan.springview.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
