/*
 * Enumerates lens display modes, with OTHER and UNKNOWN catch-all values.
 */
package com.dalrevo.android.domain.camera.settings.lens

enum class DisplayMode {
    VISUAL_ONLY, THERMAL_ONLY, PIP, MSX, OTHER, UNKNOWN;

    companion object
}
