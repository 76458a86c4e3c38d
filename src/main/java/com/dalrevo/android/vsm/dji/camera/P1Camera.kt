/*
 * A DjiCamera whose lenses come from the companion factory handed to the superclass.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.Lens
import dji.sdk.camera.Camera

open class P1Camera(
    val camera: Camera,
    context: Context
) : DjiCamera(camera, context, Companion::createLenses) {

    companion object {
        /**
         * Builds a one-element set: a P1Lens on the Camera and Context it receives.
         */
        private fun createLenses(djiCamera: Camera, context: Context): Set<Lens> =
            setOf(
                P1Lens(djiCamera, context)
            )
    }
}
