/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives
 * 4.5 + 0.5, which truncates to 5.
 */
package com.dorronor.mall.widget

import android.content.Context

fun dp2px(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
