/*
 * Wraps an Android SeekBar so it works on a non-negative integer range instead of progress from 0
 * to max, mapping a value to progress as value minus the range start. Setting a value outside the
 * range widens the range to include it. Progress changes from the user or from code are re-emitted
 * through valueChangedEvent with the mapped value.
 */
package com.dalrevo.android.shared.ui

import android.widget.SeekBar
import com.dalrevo.common.events.EventWithArgs
import kotlin.ranges.IntRange

class SeekBarFacade(private val bar: SeekBar, initialRange: IntRange, initialValue: Int) {
    data class ValueChangedEventArgs(
        val newValue: Int,
        val fromUser: Boolean
    )

    private val raiseValueChanged = EventWithArgs.Emitter<ValueChangedEventArgs>()
    val valueChangedEvent = raiseValueChanged.event

    private var currentRange = initialRange
        set(value) {
            if (value == field)
                return

            if (value.first < 0)
                throw IllegalArgumentException("Start value of the range must be greater than or equals to 0.")

            // Keep the current value: re-map progress to the new start without clamping through
            // an intermediate max.
            val oldValue = toValue(bar.progress)
            field = value
            val newMax = (value.last - value.first).coerceAtLeast(0)
            val newProgress = (oldValue - value.first).coerceIn(0, newMax)
            // Example: range 10..20 at value 15, switched to 0..50, gives newMax 50 and
            // newProgress 15. Since 15 exceeds the old max of 10, max is raised first so the bar
            // does not clamp progress.
            if (newProgress > bar.max) {
                bar.max = newMax
                bar.progress = newProgress
            } else {
                bar.progress = newProgress
                bar.max = newMax
            }
        }

    var value: Int
        get() = toValue(bar.progress)
        set(value) {
            if (value < currentRange.first) {
                // Example: with range 5..10, value 3 widens the range to 3..10 before progress is
                // written, so progress becomes 0.
                currentRange = IntRange(value, currentRange.last)
            } else if (value > currentRange.last) {
                currentRange = IntRange(currentRange.first, value)
            }
            bar.progress = toProgress(value)
        }

    private fun toValue(progress: Int) = currentRange.first + progress
    private fun toProgress(focusValue: Int) = focusValue - currentRange.first


    var range: IntRange
        get() = currentRange
        set(value) {
            currentRange = value
        }

    init {
        if (initialRange.first < 0)
            throw IllegalArgumentException("Start value of the range must be greater than or equals to 0.")

        if (!initialRange.contains(initialValue))
            throw IllegalArgumentException("Initial value is out of the initial range.")

        // max is set before value so that the initial progress is not clamped by the bar's default
        // max.
        bar.max = initialRange.last - initialRange.first
        value = initialValue

        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = toValue(progress)
                raiseValueChanged(ValueChangedEventArgs(value, fromUser))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }
}
