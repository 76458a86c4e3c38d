package com.dalrevo.android.connector.dto

/**
 * A waypoint of a route: position in degrees, altitudes in metres, speed in metres per second,
 * corner radius in metres. Only the position and the turn type are required.
 */
data class WaypointDto(
    var latitude: Double,
    var longitude: Double,
    var wgs84Altitude: Double? = null,
    var elevation: Double? = null,
    var groundSpeed: Double? = null,
    var acceptanceRadius: Double? = null,
    var turnType: WaypointTurnType,
    var cornerRadius: Double? = null
) : Action
