/*
 * Wraps the M2EA's thermal DJI lens, reporting THERMAL_ONLY and PIP as its display modes and no
 * exposure modes or isotherm support. It remembers the last thermal-side display mode from two
 * sources: a one-off background read at construction and each display-mode change event. The
 * camera uses that value to restore the mode when switching back to thermal.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode
import com.dalrevo.android.domain.camera.settings.lens.LensType
import com.dalrevo.android.vsm.dji.facade.getDisplayMode
import com.dalrevo.common.auxiliary.RunnableWithArg
import dji.sdk.camera.Camera
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class DjiM2EAThermalLens(djiCamera: Camera, context: Context) :
    LensControllingDjiLens(getThermalLens(djiCamera), djiCamera, context) {
    override val type = LensType.THERMAL
    override val supportedDisplayModes = listOf(DisplayMode.THERMAL_ONLY, DisplayMode.PIP)
    override val supportedExposureModes = emptyList<ExposureMode>()
    override val isIsothermSupported = false

    /**
     * Last thermal-side mode, THERMAL_ONLY or PIP, never VISUAL_ONLY. It lets a switch back to
     * thermal restore what the user had. It stays null until the first thermal-side read or change event.
     */
    internal var latestThermalDisplayMode: DisplayMode? = null

    /**
     * The background read and the event handler can both write latestThermalDisplayMode, and
     * whichever runs last wins; VISUAL_ONLY from either source is ignored, so the remembered value
     * stays thermal-side.
     */
    init {
        val djiLens = getThermalLens(djiCamera)
        // The read runs in GlobalScope, so the constructor returns before it finishes and the read
        // is not tied to this lens's lifetime.
        GlobalScope.launch {
            val djiDisplayMode = djiLens.getDisplayMode()
            val displayMode = LensControllingDjiCamera.DjiLensValuesMapping.displayMode(djiDisplayMode)
            if (displayMode == DisplayMode.THERMAL_ONLY || displayMode == DisplayMode.PIP) {
                latestThermalDisplayMode = displayMode
            }
        }

        displayModeChangedEvent += RunnableWithArg { displayMode ->
            if (displayMode == DisplayMode.THERMAL_ONLY || displayMode == DisplayMode.PIP) {
                latestThermalDisplayMode = displayMode
            }
        }
    }

    companion object {
        /**
         * Takes the first lens flagged as thermal; a null lens list or no thermal lens throws
         * IllegalStateException and aborts construction.
         */
        private fun getThermalLens(djiCamera: Camera) =
            djiCamera.lenses?.firstOrNull { lens -> lens.isThermalLens }
                ?: throw IllegalStateException("DJI M2EA is supposed to have a thermal lens.")
    }
}
