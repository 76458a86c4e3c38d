/*
 * Enumerates camera operating modes, with UNKNOWN for unrecognized states.
 */
package com.dalrevo.android.domain.camera.settings.camera;

public enum CameraMode {
    SHOOT_PHOTO,
    RECORD_VIDEO,
    PLAYBACK,
    MEDIA_DOWNLOAD,
    BROADCAST,
    UNKNOWN
}
