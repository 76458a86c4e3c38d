/*
 * Specializes LensControllingDjiLens, overriding only the focus ring lower bound.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import dji.sdk.camera.Camera
import dji.sdk.camera.Lens

class H20ZoomLens(
    djiLens: Lens,
    djiCamera: Camera,
    context: Context
) : LensControllingDjiLens(djiLens, djiCamera, context) {
    /**
     * Constant 59, which never suspends or queries hardware.
     */
    override suspend fun getFocusRingLowerBound() = 59
}
