/*
 * Supplies only buildIntent, which opens the search screen with no extras.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The mall search screen. */
class MallSearchActivity : AppCompatActivity() {
    companion object {
        fun buildIntent(context: Context) = Intent(context, MallSearchActivity::class.java)
    }
}
