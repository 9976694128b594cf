package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.fragment.NewWebFragment

/** The web screen: hosts NewWebFragment for the link in its intent. */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, NewWebFragment.newInstance(intent.getStringExtra(EXTRA_URL) ?: ""))
                .commit()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"

        /** For callers whose context may not be an activity: starts in a new task. */
        @JvmStatic
        fun buildIntent(context: Context, url: String?): Intent =
            buildIntentWithoutFlag(context, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        @JvmStatic
        fun buildIntentWithoutFlag(context: Context, url: String?): Intent =
            Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
