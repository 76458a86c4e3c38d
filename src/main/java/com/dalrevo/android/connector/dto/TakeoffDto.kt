/*
 * Takeoff action with climb rate, position, altitude, elevation and acceptance radius, all
 * optional.
 */
package com.dalrevo.android.connector.dto

data class TakeoffDto(
    var rateOfClimb: Double? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var wgs84Altitude: Double? = null,
    var elevation: Double? = null,
    var acceptanceRadius: Double? = null
) : Action
