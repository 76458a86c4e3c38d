/*
 * A button that reports when a touch hold starts and ends to an optional listener, on top of its
 * normal click handling. Pressing calls onPressed, and lifting or cancelling calls onReleased. A
 * lift also clicks the button even when the finger has left it. After that, the base class always
 * handles the event.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

class StateButton extends AppCompatButton {

    /**
     * Each ACTION_DOWN calls onPressed, and the UP or CANCEL that follows calls onReleased once.
     */
    interface onButtonStateListener {
        void onPressed();
        void onReleased();
    }

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so multi-pointer actions match no case and only the base
        // handling applies.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (stateListener != null) {
                    stateListener.onPressed();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stateListener != null) {
                    stateListener.onReleased();
                }
                // A click is fired on every release. Inside the pressed button the base class
                // fires it; outside, this call does.
                if (!isPressed()) {
                    super.performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends the hold, but clicks nothing.
                if (stateListener != null) {
                    stateListener.onReleased();
                }
                break;
        }

        // isPressed above is read before this call, so it still shows the state from before the
        // release.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private onButtonStateListener stateListener;

    /**
     * Passing null turns the press and release callbacks off; the extra click on an outside
     * release still happens.
     */
    public void setStateListener(onButtonStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
