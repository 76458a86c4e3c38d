/*
 * Enumerates photo aspect ratios, with UNKNOWN for unrecognized values.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum PhotoAspectRatio {
    RATIO_4_3,
    RATIO_16_9,
    RATIO_3_2,
    UNKNOWN
}
