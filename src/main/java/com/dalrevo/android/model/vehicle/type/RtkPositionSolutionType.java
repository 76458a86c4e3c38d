package com.dalrevo.android.model.vehicle.type;

/**
 * RTK positioning solution, from none to a fixed point.
 */
public enum RtkPositionSolutionType {
    /**
     * No RTK solution available.
     */
    NONE,
    SINGLE_POINT,
    FLOAT,
    FIXED_POINT
}
