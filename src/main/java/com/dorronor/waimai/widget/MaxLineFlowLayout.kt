/*
 * Places children left to right and starts a new line when the next child would overflow the
 * available width, up to maxLine lines. onMeasure does all of the placement and stores each
 * child's offset in positions; onLayout only adds padding to those offsets, so layout depends on a
 * measure pass having run for the current children. Children that are GONE or fall past the last
 * line get a null entry and are laid out with zero size.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Lays its children out left to right, wrapping into lines; children past the last allowed line are not shown. */
class MaxLineFlowLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var maxLine = Int.MAX_VALUE
    // left, top of each child; null for a child past the last line
    private val positions = ArrayList<IntArray?>()

    fun setMaxLine(maxLine: Int) {
        this.maxLine = maxLine
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an UNSPECIFIED width there is no limit, so every child stays on the first line.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        positions.clear()
        var line = 1
        var x = 0
        var y = 0
        var lineHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                positions.add(null)
                continue
            }
            // A used width of 0 measures each child against the whole spec, not against the space
            // left on its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > 0 && x + w > maxWidth) {
                line++
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            // Because line only grows, every child after the first one dropped is dropped too; y
            // already includes the last allowed line's height and lineHeight stays 0, so the
            // measured height ends at that line.
            if (line > maxLine) {
                positions.add(null)
                continue
            }
            positions.add(intArrayOf(x + lp.leftMargin, y + lp.topMargin))
            x += w
            usedWidth = maxOf(usedWidth, x)
            lineHeight = maxOf(lineHeight, h)
        }
        val width = resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // getOrNull gives null for a child without a stored entry, and such a child is also
            // collapsed to zero size.
            val p = positions.getOrNull(i)
            if (p == null) {
                child.layout(0, 0, 0, 0)
            } else {
                val left = paddingLeft + p[0]
                val top = paddingTop + p[1]
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
