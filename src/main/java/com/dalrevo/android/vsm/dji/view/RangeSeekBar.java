/*
 * A two-thumb range picker that keeps integer lower and upper values inside minValue..maxValue
 * with lower never above upper. Code can set values in two ways: resetRange is silent and marks
 * the bar initialized, while setLowerValue and setUpperValue go through setRange and notify the
 * listener at once. Touch input is ignored until resetRange has run. During a drag, moveThumb
 * changes the values without notifying; ACTION_UP sends one callback comparing the range at
 * touch-down with the final range, and ACTION_CANCEL restores the touch-down range. valueToX and
 * xToValue convert between values and pixels, inset at each end by the thumb radius.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a lower and an upper value between minValue and maxValue. When
 * the user lets go of a thumb the listener is told the old and the new range.
 */
public class RangeSeekBar extends View {

    /**
     * Called from setRange and on ACTION_UP only; resetRange, moves during a drag and a cancelled
     * gesture never call it.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(int oldLower, int oldUpper, int newLower, int newUpper);
    }

    /**
     * The defaults give a full 0..100 range; clampValues restores min <= lower <= upper <= max
     * after bounds or the range change.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private int lowerValue = 0;
    private int upperValue = 100;

    private OnRangeChangedListener onRangeChangedListener;

    // set once the first range came from the device; the bar takes no input before
    private boolean initialized = false;

    // thumb being dragged: 0 none, 1 lower, 2 upper
    private int draggedThumb = 0;
    /**
     * Captured on ACTION_DOWN; ACTION_UP reports them as the old range and ACTION_CANCEL restores
     * them.
     */
    private int dragStartLower;
    private int dragStartUpper;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(4);
        rangePaint.setColor(Color.CYAN);
        rangePaint.setStrokeWidth(6);
        thumbPaint.setColor(Color.WHITE);
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * The listener is not told if this clamps the thumbs; the same holds for setMaxValue.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        clampValues();
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        clampValues();
        invalidate();
    }

    public int getLowerValue() {
        return lowerValue;
    }

    public int getUpperValue() {
        return upperValue;
    }

    /**
     * Moves the lower thumb (kept within minValue..upperValue) and tells the listener when it
     * moved.
     */
    public void setLowerValue(int lower) {
        // Example with minValue 0 and upperValue 60: passing -5 gives max(0, min(-5, 60)) = 0, and
        // passing 80 gives min(80, 60) = 60.
        setRange(Math.max(minValue, Math.min(lower, upperValue)), upperValue);
    }

    /**
     * Moves the upper thumb (kept within lowerValue..maxValue) and tells the listener when it
     * moved.
     */
    public void setUpperValue(int upper) {
        setRange(lowerValue, Math.max(lowerValue, Math.min(upper, maxValue)));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets both thumbs (kept inside minValue..maxValue) without telling the listener, and marks
     * the bar initialized.
     */
    public void resetRange(int lower, int upper) {
        // Reversed arguments are swapped, so (70, 20) becomes lower 20 and upper 70 before
        // clamping.
        lowerValue = Math.min(lower, upper);
        upperValue = Math.max(lower, upper);
        clampValues();
        initialized = true;
        invalidate();
    }

    private void setRange(int newLower, int newUpper) {
        final int oldLower = lowerValue;
        final int oldUpper = upperValue;
        // An unchanged range returns before invalidating, so the listener gets no call for it.
        if (newLower == oldLower && newUpper == oldUpper) return;
        lowerValue = newLower;
        upperValue = newUpper;
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(oldLower, oldUpper, newLower, newUpper);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        onRangeChangedListener = listener;
    }

    private void clampValues() {
        lowerValue = Math.max(minValue, Math.min(maxValue, lowerValue));
        upperValue = Math.max(lowerValue, Math.min(maxValue, upperValue));
    }

    private float thumbRadius() {
        // A quarter of the height, so a thumb's diameter is half the view height.
        return getHeight() / 4f;
    }

    private float valueToX(int value) {
        final float r = thumbRadius();
        // The span is at least 1, so minValue == maxValue does not divide by zero. Example: width
        // 200 and height 40 give r = 10, and value 50 in 0..100 maps to 10 + 180 * 50 / 100 = 100.
        final int span = Math.max(1, maxValue - minValue);
        return r + (getWidth() - 2 * r) * (value - minValue) / span;
    }

    private int xToValue(float x) {
        final float r = thumbRadius();
        final float usable = Math.max(1f, getWidth() - 2 * r);
        // The fraction is clamped to 0..1, so touches beyond either end snap to minValue or
        // maxValue. Example: x = 100, r = 10, usable 180 gives 0.5, which is value 50; x = 5 gives
        // a negative fraction, which is minValue.
        final float fraction = Math.max(0f, Math.min(1f, (x - r) / usable));
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the gesture unconsumed, so the view gets no
        // further events from it.
        if (!isEnabled() || !initialized) return false;
        final float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together, the one on the touched side,
                // so a closed range can open either way.
                if (lowerValue == upperValue) {
                    draggedThumb = x > valueToX(upperValue) ? 2 : 1;
                } else {
                    // When both distances are equal, the lower thumb is taken.
                    draggedThumb = Math.abs(x - valueToX(lowerValue)) <= Math.abs(x - valueToX(upperValue)) ? 1 : 2;
                }
                dragStartLower = lowerValue;
                dragStartUpper = upperValue;
                // Moving on ACTION_DOWN makes the chosen thumb jump to the touch point straight
                // away.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                // The final position is applied before the comparison with the touch-down range.
                moveThumb(x);
                draggedThumb = 0;
                if (onRangeChangedListener != null
                        && (dragStartLower != lowerValue || dragStartUpper != upperValue)) {
                    onRangeChangedListener.onRangeChanged(dragStartLower, dragStartUpper, lowerValue, upperValue);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = 0;
                // The touch-down range is restored through resetRange, so a cancelled drag reaches
                // the listener only as no change at all.
                resetRange(dragStartLower, dragStartUpper);
                return true;
        }
        // Other actions, such as secondary pointers, fall back to View's default handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        final int value = xToValue(x);
        if (draggedThumb == 1) {
            // A thumb stops at the other thumb and never crosses it, so the thumbs can meet.
            lowerValue = Math.min(value, upperValue);
        } else if (draggedThumb == 2) {
            upperValue = Math.max(value, lowerValue);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout gives the view a size.
        if (getWidth() == 0 || getHeight() == 0) return;
        final float y = getHeight() / 2f;
        // Drawn in order: track, selected range, then thumbs, so the thumbs cover the line ends.
        canvas.drawLine(valueToX(minValue), y, valueToX(maxValue), y, linePaint);
        canvas.drawLine(valueToX(lowerValue), y, valueToX(upperValue), y, rangePaint);
        canvas.drawCircle(valueToX(lowerValue), y, thumbRadius(), thumbPaint);
        canvas.drawCircle(valueToX(upperValue), y, thumbRadius(), thumbPaint);
    }
}
