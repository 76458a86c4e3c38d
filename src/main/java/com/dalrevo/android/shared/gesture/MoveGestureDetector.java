/*
 * Detects a press-and-hold followed by a drag, using a state value of 0 for idle, 1 for pressed
 * and waiting, and 2 for moving. A down starts a 500 ms Timer. If the finger is still near its
 * down point when the timer fires, onMoveStart is sent, and later moves and the release are
 * reported with the down point as their origin.
 */
package com.dalrevo.android.shared.gesture;

import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class MoveGestureDetector {

    private final MoveGestureDetectorListener listener;
    private Timer longPressTimer;

    private int touchDownX = 0;
    private int touchDownY = 0;

    private int touchMoveX = 0;
    private int touchMoveY = 0;

    private int state = 0;

    public MoveGestureDetector(MoveGestureDetectorListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(final MotionEvent motionEvent) {


        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) motionEvent.getX();
            touchDownY = (int) motionEvent.getY();

            touchMoveX = touchDownX;
            touchMoveY = touchDownY;

            state = 1;

            longPressTimer = new Timer();
            // The TimerTask runs on the Timer's own thread, so onTime and onMoveStart are called
            // off the thread that delivers touch events.
            longPressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTime();
                }
            }, 500);

        } else if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
            touchMoveX = (int) motionEvent.getX();
            touchMoveY = (int) motionEvent.getY();

            // Moves made before the hold timer fires only update the last position, which onTime
            // then checks.
            if (state == 2) {
                listener.onMove(touchDownX, touchDownY, touchMoveX, touchMoveY);
            }

        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            if (state == 2) {
                listener.onMoveStop(touchDownX, touchDownY, touchMoveX, touchMoveY);
            }

            invalidate();
        }
    }

    private void onTime() {
        if (state == 1) {
            // For example, a down at (100,100) with a last move to (140,130) gives deltas of 40
            // and 30, both under 50, so moving begins; a move to (160,100) gives 60, and the
            // gesture is dropped.
            final int deltaX = Math.abs(touchMoveX - touchDownX);
            final int deltaY = Math.abs(touchMoveY - touchDownY);

            if (deltaX < 50 && deltaY < 50) {
                state = 2;
                listener.onMoveStart(touchDownX, touchDownY);
            } else {
                invalidate();
            }
        }
    }

    /**
     * Cancelling the pending hold timer stops a stale onTime from starting a move after release.
     */
    public void invalidate() {
        state = 0;

        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer.purge();

            longPressTimer = null;
        }

        touchDownX = 0;
        touchDownY = 0;

        touchMoveX = 0;
        touchMoveY = 0;
    }

    public interface MoveGestureDetectorListener {
        void onMoveStart(int x, int y);

        void onMove(int xStart, int yStart, int x, int y);

        void onMoveStop(int xStart, int yStart, int xEnd, int yEnd);
    }
}
