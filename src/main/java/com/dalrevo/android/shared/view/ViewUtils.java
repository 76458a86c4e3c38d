/*
 * Touch handler that consumes every event, always returning true.
 */
package com.dalrevo.android.shared.view;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    public static boolean onInvisibleClickCatchShieldTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
