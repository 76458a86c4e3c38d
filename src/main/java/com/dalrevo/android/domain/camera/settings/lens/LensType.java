/*
 * Enumerates lens kinds, with UNKNOWN for unrecognized values.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum LensType {
    THERMAL,
    WIDE,
    ZOOM,
    UNKNOWN
}
