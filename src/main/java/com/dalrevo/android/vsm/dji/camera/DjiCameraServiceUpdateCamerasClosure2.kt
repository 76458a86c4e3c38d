package com.dalrevo.android.vsm.dji.camera

import com.dalrevo.android.vsm.dji.facade.isInitialized

import dji.sdk.camera.Camera

/**
 * Checks whether the DJI camera is initialized.
 */
internal class DjiCameraServiceUpdateCamerasClosure2(
    private val djiCamera: Camera
) : () -> Boolean {

    /**
     * Reads the camera's state on each call rather than caching it.
     */
    override fun invoke(): Boolean {
        return isInitialized(djiCamera)
    }
}
