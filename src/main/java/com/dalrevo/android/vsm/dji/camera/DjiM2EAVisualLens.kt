/*
 * Wraps the M2EA's non-thermal DJI lens and reports it as LensType.ZOOM.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.settings.lens.LensType
import dji.sdk.camera.Camera

internal class DjiM2EAVisualLens(djiCamera: Camera, context: Context) :
    LensControllingDjiLens(getVisualLens(djiCamera), djiCamera, context) {
    override val type = LensType.ZOOM

    companion object {
        /**
         * Picks the first lens not flagged as thermal; a null list or no such lens throws
         * IllegalStateException during construction.
         */
        private fun getVisualLens(djiCamera: Camera) =
            djiCamera.lenses?.firstOrNull { lens -> !lens.isThermalLens }
                ?: throw IllegalStateException("DJI M2EA is supposed to have a visual lens.")
    }
}
