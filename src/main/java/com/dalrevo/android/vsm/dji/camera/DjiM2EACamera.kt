/*
 * Adapts an M2EA camera whose visual and thermal lenses share one video stream, where the thermal
 * lens's display mode decides what the stream shows. The companion factory passed to the base
 * constructor builds the lens set, and then init sorts the two lenses into fields that later calls
 * rely on. Switching the stream and resolving the active lens both work through the thermal lens's
 * display mode: VISUAL_ONLY means the visual lens, and THERMAL_ONLY or PIP means the thermal one.
 * Stream sources map one-to-one onto the ZOOM and THERMAL lens types.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.Lens
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode
import com.dalrevo.android.domain.camera.settings.lens.LensType
import com.dalrevo.android.vsm.dji.tools.DjiToFutureAdapter
import dji.common.camera.CameraVideoStreamSource
import dji.common.camera.SettingsDefinitions
import dji.sdk.camera.Camera
import java8.util.concurrent.CompletableFuture

internal class DjiM2EACamera(
    val camera: Camera,
    context: Context
) : DjiCamera(camera, context, { djiCamera, ctx -> createLenses(djiCamera, ctx) }) {
    private lateinit var visualLens: DjiM2EAVisualLens
    private lateinit var _thermalLens: DjiM2EAThermalLens
    override fun isThermal() = true

    // The lateinit fields are set here because lenses exists only after the base constructor has
    // run the factory; if a lens type is missing, a later access throws
    // UninitializedPropertyAccessException.
    init {
        for (lens in lenses) {
            when (lens) {
                is DjiM2EAThermalLens -> _thermalLens = lens
                is DjiM2EAVisualLens -> visualLens = lens
            }
        }
    }

    // Null passes through as null, and any source other than DEFAULT or INFRARED_THERMAL throws
    // instead of mapping to an unknown type.
    override fun lensTypeFromSource(source: CameraVideoStreamSource?) = when (source) {
        null -> null
        CameraVideoStreamSource.DEFAULT -> LensType.ZOOM
        CameraVideoStreamSource.INFRARED_THERMAL -> LensType.THERMAL
        else -> throw IllegalArgumentException("M2EA only supports DEFAULT and INFRARED_THERMAL video stream sources.")
    }

    override fun sourceFromLensType(lensType: LensType?) = when (lensType) {
        null -> null
        LensType.ZOOM -> CameraVideoStreamSource.DEFAULT
        LensType.THERMAL -> CameraVideoStreamSource.INFRARED_THERMAL
        else -> throw IllegalArgumentException("M2EA only supports DEFAULT and INFRARED_THERMAL video stream sources.")
    }

    // The stream is switched only by setting the thermal lens's display mode. For thermal it
    // restores the last thermal-side mode, for example PIP if the user last had PIP, or
    // THERMAL_ONLY before any mode is known; any other lens gives VISUAL_ONLY.
    override fun switchStreamTo(lens: Lens) = if (lens.type == LensType.THERMAL) {
        _thermalLens.setDisplayModeAsync(_thermalLens.latestThermalDisplayMode ?: DisplayMode.THERMAL_ONLY)
    } else {
        _thermalLens.setDisplayModeAsync(DisplayMode.VISUAL_ONLY)
    }

    // Reads the current display mode asynchronously. PIP counts as the thermal lens being active,
    // and any other unlisted mode completes the future exceptionally with IllegalStateException.
    override fun resolveActiveLensAsync(): CompletableFuture<Lens> = DjiToFutureAdapter.getFuture<SettingsDefinitions.DisplayMode>(_thermalLens.djiLens::getDisplayMode)
        .thenApply { displayMode ->
            when (displayMode) {
                SettingsDefinitions.DisplayMode.VISUAL_ONLY -> visualLens
                SettingsDefinitions.DisplayMode.THERMAL_ONLY -> thermalLens
                SettingsDefinitions.DisplayMode.PIP -> thermalLens
                else -> throw IllegalStateException("Unexpected display mode '$displayMode'.")
            }
        }

    companion object {
        /**
         * Builds one visual lens and one thermal lens from the same DJI camera, and either
         * constructor throws IllegalStateException if its DJI lens is missing.
         */
        fun createLenses(djiCamera: Camera, context: Context) = setOf(
            DjiM2EAVisualLens(djiCamera, context),
            DjiM2EAThermalLens(djiCamera, context)
        )
    }
}
