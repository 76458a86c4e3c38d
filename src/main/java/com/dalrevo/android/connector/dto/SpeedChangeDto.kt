/*
 * Action changing ground speed and climb rate; either may stay null.
 */
package com.dalrevo.android.connector.dto

data class SpeedChangeDto(
    var groundSpeed: Double? = null,
    var rateOfClimb: Double? = null
) : Action
