package com.dalrevo.android.domain.camera.settings.camera;

/**
 * Number of photos one burst shot takes; CONTINUOUS keeps shooting until stopped.
 */
public enum PhotoBurstCount {
    /**
     * Constants run from the fewest shots up; CONTINUOUS and UNKNOWN carry no count.
     */
    BURST_COUNT_2,
    BURST_COUNT_3,
    BURST_COUNT_5,
    BURST_COUNT_7,
    BURST_COUNT_10,
    BURST_COUNT_14,
    CONTINUOUS,
    UNKNOWN
}
