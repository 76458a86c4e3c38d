package com.dalrevo.android.vsm.utils.prefs;

/**
 * How the camera zoom is shown: as the lens focal length or as a zoom factor.
 */
public enum ZoomMeasureUnits {
    /**
     * Stored by name, so renaming a constant makes stored values fall back to the default.
     */
    FOCAL_LENGTH,
    ZOOM_SCALE
}
