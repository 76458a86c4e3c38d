package com.dalrevo.android.vsm.dji.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A horizontal bar with two thumbs that pick a whole-number range (lower..upper) between minValue
 * and maxValue. Every change of a bound, by dragging or through the properties, is reported to the
 * listener with the old and the new bounds. The bar counts as initialized once its range has been
 * set with [resetRange].
 */
class RangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnRangeChangedListener {
        fun onRangeChanged(oldLower: Int, oldUpper: Int, newLower: Int, newUpper: Int)
    }

    private var listener: OnRangeChangedListener? = null

    var isInitialized = false
        private set

    var minValue = 0
        set(value) {
            field = value
            invalidate()
        }

    var maxValue = 100
        set(value) {
            field = value
            invalidate()
        }

    private var lower = 0
    private var upper = 100

    /** Kept within minValue..upperValue. */
    var lowerValue: Int
        get() = lower
        set(value) = setRange(value, upper)

    /** Kept within lowerValue..maxValue. */
    var upperValue: Int
        get() = upper
        set(value) = setRange(lower, value)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = dp(3f)
    }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x1E, 0x90, 0xFF)
        strokeWidth = dp(3f)
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbRadius = dp(10f)

    /** The thumb being dragged: true for the upper one, null when none. */
    private var draggingUpper: Boolean? = null

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    /**
     * Sets both bounds without telling the listener (the values come from the device) and marks
     * the bar initialized.
     */
    fun resetRange(lower: Int, upper: Int) {
        val newLower = lower.coerceIn(minValue, maxValue.coerceAtLeast(minValue))
        updateValues(newLower, upper.coerceIn(newLower, maxValue.coerceAtLeast(newLower)))
        isInitialized = true
        invalidate()
    }

    private fun setRange(lower: Int, upper: Int) {
        val newLower = lower.coerceIn(minValue, minOf(upper, maxValue).coerceAtLeast(minValue))
        val newUpper = upper.coerceIn(newLower, maxValue.coerceAtLeast(newLower))
        val oldLower = lowerValue
        val oldUpper = upperValue
        if (newLower == oldLower && newUpper == oldUpper)
            return
        updateValues(newLower, newUpper)
        invalidate()
        listener?.onRangeChanged(oldLower, oldUpper, newLower, newUpper)
    }

    private fun updateValues(newLower: Int, newUpper: Int) {
        lower = newLower
        upper = newUpper
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(startX(), y, endX(), y, trackPaint)
        val lowerX = xOf(lowerValue)
        val upperX = xOf(upperValue)
        canvas.drawLine(lowerX, y, upperX, y, rangePaint)
        canvas.drawCircle(lowerX, y, thumbRadius, thumbPaint)
        canvas.drawCircle(upperX, y, thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || !isInitialized)
            return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is taken; on a tie the upper one, so a closed range can open.
                draggingUpper = abs(event.x - xOf(upperValue)) <= abs(event.x - xOf(lowerValue))
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val value = valueOf(event.x)
                when (draggingUpper) {
                    true -> upperValue = value
                    false -> lowerValue = value
                    null -> {}
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> draggingUpper = null
        }
        return true
    }

    private fun startX() = paddingLeft + thumbRadius

    private fun endX() = width - paddingRight - thumbRadius

    private fun xOf(value: Int): Float {
        val span = (maxValue - minValue).coerceAtLeast(1)
        return startX() + (endX() - startX()) * (value - minValue) / span
    }

    private fun valueOf(x: Float): Int {
        val width = (endX() - startX()).coerceAtLeast(1f)
        val fraction = ((x - startX()) / width).coerceIn(0f, 1f)
        return minValue + (fraction * (maxValue - minValue)).roundToInt()
    }

    private fun dp(value: Float) = value * resources.displayMetrics.density
}
