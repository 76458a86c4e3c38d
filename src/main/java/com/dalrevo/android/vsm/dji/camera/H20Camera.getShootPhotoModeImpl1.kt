/*
 * Wraps a DJI Camera as a callable that fetches its flat camera mode.
 */
package com.dalrevo.android.vsm.dji.camera

import dji.common.camera.SettingsDefinitions
import dji.common.util.CommonCallbacks
import dji.sdk.camera.Camera

internal class H20CameraGetShootPhotoModeImpl1(
    private val camera: Camera
) : (CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.FlatCameraMode>) -> Unit {
    /**
     * Returns Unit, so the mode reaches the caller only through the passed callback.
     */
    override fun invoke(callback: CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.FlatCameraMode>) =
        camera.getFlatMode(callback)
}
