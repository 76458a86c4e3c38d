package com.dalrevo.android.model.mission;

/**
 * Calibration figure shapes. The station gets them by declaration order, so keep the order.
 */
public enum Figure {
    NONE,
    EIGHT,
    /**
     * Add new shapes after U so existing positions keep their meaning.
     */
    U
}
