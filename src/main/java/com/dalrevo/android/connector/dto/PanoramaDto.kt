/*
 * Panorama action parameters, usable wherever an Action is expected.
 */
package com.dalrevo.android.connector.dto

import com.dalrevo.android.model.mission.items.command.Panorama

/**
 * All fields start null and are mutable.
 */
data class PanoramaDto(
    var angle: Double? = null,
    var stepAngle: Double? = null,
    var stepDelay: Double? = null,
    var rotationSpeed: Double? = null,
    var panoramaMode: Panorama.PanoramaModeType? = null
) : Action
