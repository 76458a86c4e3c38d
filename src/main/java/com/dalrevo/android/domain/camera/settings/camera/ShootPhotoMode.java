/*
 * Enumerates photo shooting modes, with UNKNOWN as the fallback value.
 */
package com.dalrevo.android.domain.camera.settings.camera;

public enum ShootPhotoMode {
    SINGLE,
    HDR,
    BURST,
    AEB,
    INTERVAL,
    TIME_LAPSE,
    PANORAMA,
    RAW_BURST,
    SHALLOW_FOCUS,
    EHDR,
    HYPER_LIGHT,
    HYPER_LAPSE,
    SUPER_RESOLUTION,
    UNKNOWN
}
