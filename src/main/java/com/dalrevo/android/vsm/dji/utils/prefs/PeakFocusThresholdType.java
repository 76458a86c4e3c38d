/*
 * Pairs each peak-focus level with a string resource for its label and a float threshold, and
 * resolves that label through a Context.
 */
package com.dalrevo.android.vsm.dji.utils.prefs;

import android.content.Context;

import com.dalrevo.android.vsm.djishared.R;

public enum PeakFocusThresholdType {
    NONE(R.string.PeakFocusThresholdType_NONE, 0f),
    /** Low version of peak focus. */
    LOW(R.string.PeakFocusThresholdType_LOW, 1f),
    /** Medium version of peak focus. */
    MEDIUM(R.string.PeakFocusThresholdType_MEDIUM, 0.6f),
    /** High version of peak focus. */
    HIGH(R.string.PeakFocusThresholdType_HIGH, 0.2f);

    public final int titleResId;
    /**
     * Set per constant: 0 for NONE, then falling from 1 at LOW through 0.6 to 0.2 at HIGH.
     */
    public final float focusThresholdValue;

    PeakFocusThresholdType(int titleResId, float focusThresholdValue) {
        this.titleResId = titleResId;
        this.focusThresholdValue = focusThresholdValue;
    }

    /**
     * Needs a non-null type; the label text comes from the given Context's resources.
     */
    public static String getTitle(Context ctx, PeakFocusThresholdType type) {
        return ctx.getString(type.titleResId);
    }
}
