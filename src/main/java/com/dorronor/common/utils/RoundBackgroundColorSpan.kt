/*
 * Span that makes its text a rounded badge. getSize reserves the width and draw paints the box and
 * then the text. Both measure with a copy of the line's paint set to this span's textSize, so the
 * reserved width matches what is drawn.
 */
package com.dorronor.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws its text as a badge: a rounded box (filled, or outlined with strokeWidth) around the text,
 * with padding inside and marginEnd after it.
 */
class RoundBackgroundColorSpan(
    private val bgColor: Int,
    private val textSize: Float,
    private val textColor: Int,
    private val radius: Float,
    private val padding: Int,
    private val marginEnd: Int,
    private val fill: Boolean,
    private val strokeWidth: Float
) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Reserved width is the text width plus padding on both sides plus marginEnd. For example,
        // 40px of text, padding 6 and marginEnd 4 give 56, and the last 4px stay empty after the
        // box.
        return (textPaint(paint).measureText(text, start, end) + 2 * padding + marginEnd).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val tp = textPaint(paint)
        val width = tp.measureText(text, start, end) + 2 * padding
        val metrics = tp.fontMetrics
        // Ascent is negative, so the box runs from the glyph top to the glyph bottom around
        // baseline y at this span's text size, not the line's top and bottom.
        val boxTop = y + metrics.ascent
        val boxBottom = y + metrics.descent
        val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgColor
            style = if (fill) Paint.Style.FILL else Paint.Style.STROKE
            strokeWidth = this@RoundBackgroundColorSpan.strokeWidth
        }
        // Insetting by half the stroke keeps an outline inside the measured width. A stroke of 2
        // moves each edge 1px inward.
        val half = strokeWidth / 2
        canvas.drawRoundRect(RectF(x + half, boxTop + half, x + width - half, boxBottom - half), radius, radius, boxPaint)
        tp.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), tp)
    }

    /**
     * A copy, so setting the text size and colour here leaves the paint of the surrounding text
     * unchanged.
     */
    private fun textPaint(paint: Paint) = Paint(paint).also { it.textSize = textSize }
}
