package com.dorronor.common.utils

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

// The extension forms of functions that callers also use plainly (CommonUtils.kt); kept in their own
// file so the two forms get different JVM classes.

fun Int.dp2px(context: Context): Float = dp2px(this, context)

fun String?.toIntValue(): Int = toIntValue(this)

fun String?.toLongValue(): Long = Utils.parseLong(this)

fun String?.toDoubleValue(): Double = Utils.parseDouble(this)

/** An amount with the yuan sign: "12.5" -> "¥12.5". */
fun String?.moneyFormat(): String = "¥" + NumberFormatUtils.getInstance().format(toDoubleValue())

fun <T : ViewModel> ViewModelStoreOwner.obtainViewModel(cls: Class<T>): T = obtainViewModel(this, cls)
