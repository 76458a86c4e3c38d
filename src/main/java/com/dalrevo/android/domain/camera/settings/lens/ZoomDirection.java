/*
 * Enumerates the two zoom directions, in and out.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum ZoomDirection {
    ZOOM_IN,
    ZOOM_OUT
}
