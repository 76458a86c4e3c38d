/*
 * Enumerates metering modes, with UNKNOWN for unrecognized values.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum MeteringMode {
    CENTER,
    AVERAGE,
    SPOT,
    UNKNOWN
}
