/*
 * Builds a DJI camera with exactly one lens, which DjiCamera receives through the createLenses
 * factory.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context

import com.dalrevo.android.domain.camera.Lens

import dji.sdk.camera.Camera as DjiSdkCamera

class DjiM2ZoomCamera(djiCamera: DjiSdkCamera, context: Context) :
    DjiCamera(djiCamera, context, ::createLenses) {

    companion object {
        private fun createLenses(djiCamera: DjiSdkCamera, context: Context): Set<Lens> =
            setOf(object : LensControllingDjiCamera(djiCamera, context) {
                // The only override; all other lens behaviour comes from LensControllingDjiCamera.
                override suspend fun getFocusRingLowerBound() = 21
            })
    }
}
