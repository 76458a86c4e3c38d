/*
 * Specializes LensControllingDjiCamera, overriding only the focus ring lower bound, fixed at 489.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import dji.sdk.camera.Camera

class P1Lens(
    djiCamera: Camera,
    context: Context
) : LensControllingDjiCamera(djiCamera, context) {

    override suspend fun getFocusRingLowerBound() = 489
}
