/*
 * Adapts one lens of a multi-lens DJI camera to the camera controller it extends. Keys made
 * through key() carry both the camera index and the lens index, the SDK lens type maps onto the
 * domain lens types, and focal-point support is read from the lens itself.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.settings.lens.LensType
import dji.common.camera.SettingsDefinitions
import dji.keysdk.CameraKey
import dji.keysdk.DJIKey
import dji.sdk.camera.Camera
import dji.sdk.camera.Lens

/**
 * One lens of a multi-lens camera: the same settings as a single-lens camera, addressed to the
 * lens's own keys.
 */
open class LensControllingDjiLens(
    val djiLens: Lens,
    djiCamera: Camera,
    context: Context
) : LensControllingDjiCamera(djiCamera, context) {

    /**
     * Adding the lens index separates lenses of one camera, so lens 1 of camera 0 gets a different
     * key than lens 0 of camera 0.
     */
    override fun key(param: String): DJIKey = CameraKey.createLensKey(param, djiCamera.index, djiLens.index)

    override val type: LensType
        get() = when (djiLens.type) {
            SettingsDefinitions.LensType.ZOOM -> LensType.ZOOM
            SettingsDefinitions.LensType.WIDE -> LensType.WIDE
            // A null type and any SDK lens type other than these three fall to UNKNOWN.
            SettingsDefinitions.LensType.INFRARED_THERMAL -> LensType.THERMAL
            else -> LensType.UNKNOWN
        }

    override val isAdjustableFocalPointCanBeChanged: Boolean
        get() = djiLens.isAdjustableFocalPointSupported
}
