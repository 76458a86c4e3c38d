/*
 * Adapts an M2ED camera that has a single lens, which the companion factory builds when the base
 * constructor calls it. Unlike the M2EA camera, it overrides no stream-source mapping or lens
 * switching.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import dji.sdk.camera.Camera

internal class DjiM2EDCamera(
    val camera: Camera,
    context: Context
) : DjiCamera(camera, context, { djiCamera, ctx -> createLenses(djiCamera, ctx) }) {

    companion object {
        fun createLenses(djiCamera: Camera, context: Context) = setOf(
            DjiM2EDLens(djiCamera, context)
        )
    }
}
