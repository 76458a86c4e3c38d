package com.dalrevo.android.vsm.dji.drone.controller.camera;

/**
 * Told of the main camera's focal length, in millimetres.
 */
public interface ListenerValuesChange {
    /**
     * focalLength is in millimetres. A float lets fractional lengths through.
     */
    void onFocalLengthChange(float focalLength);
}
