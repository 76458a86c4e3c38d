/*
 * One rangefinder reading: distance, target location and error, each optional and null by default.
 */
package com.dalrevo.android.domain.rangefinder

import com.dalrevo.android.model.coordinate.LatLongAlt

class RangefinderData(
    val distanceToTarget: Double? = null,
    val targetLocation: LatLongAlt? = null,
    val error: RangefinderError? = null
)
