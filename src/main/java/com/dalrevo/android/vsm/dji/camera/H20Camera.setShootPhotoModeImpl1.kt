/*
 * Wraps a DJI Camera as a callable that applies a flat camera mode, mirroring the getter wrapper.
 */
package com.dalrevo.android.vsm.dji.camera

import dji.common.camera.SettingsDefinitions
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.camera.Camera

internal class H20CameraSetShootPhotoModeImpl1(
    private val camera: Camera
) : (SettingsDefinitions.FlatCameraMode, CommonCallbacks.CompletionCallback<DJIError>?) -> Unit {
    /**
     * The nullable callback is forwarded unchanged to setFlatMode.
     */
    override fun invoke(mode: SettingsDefinitions.FlatCameraMode, callback: CommonCallbacks.CompletionCallback<DJIError>?) =
        camera.setFlatMode(mode, callback)
}
