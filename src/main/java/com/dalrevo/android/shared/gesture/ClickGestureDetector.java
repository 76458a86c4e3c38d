/*
 * Reports a tap when a touch is released less than CLICK_TIMEOUT milliseconds after it went down,
 * and passes the position where it went down.
 */
package com.dalrevo.android.shared.gesture;

import android.view.MotionEvent;

public class ClickGestureDetector {

    public static final int CLICK_TIMEOUT = 500;

    private final ClickGestureDetectorListener listener;

    private long downTime = 0;

    private int touchDownX = 0;

    private int touchDownY = 0;

    public ClickGestureDetector(ClickGestureDetectorListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) motionEvent.getX();
            touchDownY = (int) motionEvent.getY();

            downTime = System.currentTimeMillis();

        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            // Only elapsed time is compared, not distance moved. A down at 1000 ms and an up at
            // 1400 ms gives 400 < 500, which is a click; an up at 1500 ms gives none. An up with
            // no earlier down is measured from zero and never clicks.
            if ((System.currentTimeMillis() - downTime) < CLICK_TIMEOUT) {
                listener.onScreenClick(touchDownX, touchDownY);
            }
            invalidate();
        }
    }

    public void invalidate() {
        downTime = 0;
        touchDownX = 0;
        touchDownY = 0;
    }

    public interface ClickGestureDetectorListener {
        void onScreenClick(int x, int y);
    }
}
