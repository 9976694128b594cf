package com.dorronor.waimai.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.waimai.R

/** A title bar: a back button that closes the activity, and the title given as android:text. */
class MyTitle(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val ivBack: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener { (context as? Activity)?.finish() }
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.tvTitle).text = a.getText(0)
        a.recycle()
    }

    /** Shows the title without its back button. */
    fun hideBack() {
        ivBack.visibility = View.GONE
    }
}
