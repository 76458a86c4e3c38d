/*
 * Enumerates exposure modes, with UNKNOWN for unrecognized values.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum ExposureMode {
    PROGRAM,
    SHUTTER_PRIORITY,
    APERTURE_PRIORITY,
    MANUAL,
    CINE,
    UNKNOWN
}
