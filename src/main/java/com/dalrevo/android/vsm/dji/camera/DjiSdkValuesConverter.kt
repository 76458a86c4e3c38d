/*
 * Converts display modes in both directions between the app's DisplayMode and the DJI SDK's enum,
 * with five modes matched one to one.
 */
package com.dalrevo.android.vsm.dji.camera

import com.dalrevo.android.domain.camera.settings.lens.DisplayMode

import dji.common.camera.SettingsDefinitions.DisplayMode as DjiSdkDisplayMode

/**
 * Any value not listed, such as UNKNOWN, falls through to DJI OTHER. So UNKNOWN sent through toDji
 * and back through fromDji returns as OTHER.
 */
fun DisplayMode.toDji(): DjiSdkDisplayMode {
    return when (this) {
        DisplayMode.VISUAL_ONLY -> DjiSdkDisplayMode.VISUAL_ONLY
        DisplayMode.THERMAL_ONLY -> DjiSdkDisplayMode.THERMAL_ONLY
        DisplayMode.PIP -> DjiSdkDisplayMode.PIP
        DisplayMode.MSX -> DjiSdkDisplayMode.MSX
        DisplayMode.OTHER -> DjiSdkDisplayMode.OTHER
        else -> DjiSdkDisplayMode.OTHER
    }
}

/**
 * DJI values outside the five listed become UNKNOWN rather than OTHER.
 */
fun DisplayMode.Companion.fromDji(displayMode: DjiSdkDisplayMode): DisplayMode {
    return when (displayMode) {
        DjiSdkDisplayMode.VISUAL_ONLY -> DisplayMode.VISUAL_ONLY
        DjiSdkDisplayMode.THERMAL_ONLY -> DisplayMode.THERMAL_ONLY
        DjiSdkDisplayMode.PIP -> DisplayMode.PIP
        DjiSdkDisplayMode.MSX -> DisplayMode.MSX
        DjiSdkDisplayMode.OTHER -> DisplayMode.OTHER
        else -> DisplayMode.UNKNOWN
    }
}
