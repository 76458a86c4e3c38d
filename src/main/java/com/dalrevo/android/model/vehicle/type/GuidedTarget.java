package com.dalrevo.android.model.vehicle.type;

/**
 * Kind of target a guided flight heads for: nothing, a point, or a calibration figure.
 */
public enum GuidedTarget {
    /**
     * NONE when no guided target is set.
     */
    NONE,
    POINT,
    FIGURE
}
