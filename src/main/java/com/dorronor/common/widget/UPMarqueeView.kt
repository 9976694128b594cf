/*
 * setData only stores the list. setViews rebuilds one single-line TextView per title and restarts
 * flipping, so a caller must call setViews after setData before new titles show. Each view's click
 * reads the listener at tap time, so setOnItemClickListener may be called before or after
 * setViews.
 */
package com.dorronor.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewFlipper

import com.dorronor.common.model.HpNewsRecommend

/** Shows the news titles one at a time, moving to the next every few seconds; a tap reports the shown item. */
class UPMarqueeView(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    private var items: List<HpNewsRecommend.Item> = emptyList()
    private var onItemClickListener: ((HpNewsRecommend.Item) -> Unit)? = null

    init {
        // Three seconds per title.
        flipInterval = 3000
        setInAnimation(context, android.R.anim.fade_in)
        setOutAnimation(context, android.R.anim.fade_out)
    }

    fun setData(items: List<HpNewsRecommend.Item>) {
        this.items = items
    }

    fun setViews() {
        stopFlipping()
        removeAllViews()
        items.forEach { item ->
            addView(TextView(context).apply {
                text = item.title
                textSize = 14f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener { onItemClickListener?.invoke(item) }
            })
        }
        // A single title or an empty list stays still; flipping was already stopped above in
        // either case.
        if (items.size > 1) startFlipping()
    }

    fun setOnItemClickListener(listener: (HpNewsRecommend.Item) -> Unit) {
        onItemClickListener = listener
    }
}
