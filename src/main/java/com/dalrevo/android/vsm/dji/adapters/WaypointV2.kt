/*
 * Holds one mission waypoint as an immutable value and turns it into the DJI SDK's WaypointV2.
 * Callers fill the nested Builder's mutable fields and call build, which is the only way to reach
 * the private constructor. toDjiObject then copies each setting into a DJI builder, skipping some
 * values that are zero or too small and mapping the app's heading modes onto DJI's.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2 as DjiWaypointV2
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2HeadingMode as DjiWaypointV2HeadingMode

/**
 * Builder.build passes every argument, so the defaults here are never used and the Builder's own
 * defaults apply instead.
 */
class WaypointV2 private constructor(
    val coordinate: LocationCoordinate2D? = null,
    val flightPathMode: WaypointV2MissionTypes.WaypointV2FlightPathMode,
    val altitude: Double = 0.0,
    val autoFlightSpeed: Float = 0f,
    val maxFlightSpeed: Float = 0f,
    val dampingDistance: Float = 0f,
    val usingWaypointAutoFlightSpeed: Boolean = false,
    val headingMode: WaypointV2MissionTypes.WaypointV2HeadingMode
    = WaypointV2MissionTypes.WaypointV2HeadingMode.AUTO,
    val droneHeadingAngle: Float = 0f,
    val pointOfInterest: LocationCoordinate2D? = null
) {

    /**
     * Each call returns a new DJI waypoint; a null coordinate leaves the DJI builder's coordinate
     * unset rather than cleared.
     */
    fun toDjiObject(): DjiWaypointV2 {
        val wpBuilder = DjiWaypointV2.Builder()

        coordinate?.let {
            wpBuilder.setCoordinate(it.toDjiObject())
        }

        wpBuilder.setAltitude(altitude)
        wpBuilder.setFlightPathMode(flightPathMode.toDji())

        // A damping distance below 0.2 is not sent, so the DJI builder keeps its own value: 0.1 is
        // dropped and 0.2 is set.
        if (dampingDistance >= 0.2) {
            wpBuilder.setDampingDistance(dampingDistance)
        }

        // A speed of zero or less counts as "not set" here, so the default 0f never reaches the
        // DJI builder.
        if (autoFlightSpeed > 0) {
            wpBuilder.setAutoFlightSpeed(autoFlightSpeed)
        }

        if (maxFlightSpeed > 0) {
            wpBuilder.setMaxFlightSpeed(maxFlightSpeed)
        }

        wpBuilder.setUsingWaypointAutoFlightSpeed(usingWaypointAutoFlightSpeed)
        // The heading angle is written after the mode for every mode, so it reaches the DJI
        // builder even when the chosen mode does not use it.
        applyHeadingModeToDjiBuilder(wpBuilder)
        wpBuilder.setHeading(droneHeadingAngle)

        // A null point of interest is passed on as null rather than skipped.
        wpBuilder.setPointOfInterest(pointOfInterest?.toDjiObject())

        return wpBuilder.build()
    }

    private fun applyHeadingModeToDjiBuilder(wpBuilder: DjiWaypointV2.Builder) {
        // CONTROL_BY_REMOTE_CONTROLLER and MANUAL both become DJI MANUAL, and
        // USING_INITIAL_DIRECTION becomes FIXED. Any value not listed falls back to AUTO.
        val mode = when(headingMode) {
            WaypointV2MissionTypes.WaypointV2HeadingMode.USING_INITIAL_DIRECTION ->
                DjiWaypointV2HeadingMode.FIXED

            WaypointV2MissionTypes.WaypointV2HeadingMode.CONTROL_BY_REMOTE_CONTROLLER -> {
                DjiWaypointV2HeadingMode.MANUAL
            }

            WaypointV2MissionTypes.WaypointV2HeadingMode.WAYPOINT_CUSTOM -> {
                wpBuilder.setHeading(droneHeadingAngle)
                DjiWaypointV2HeadingMode.WAYPOINT_CUSTOM
            }

            WaypointV2MissionTypes.WaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST -> {
                DjiWaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST
            }
            WaypointV2MissionTypes.WaypointV2HeadingMode.AUTO ->
                DjiWaypointV2HeadingMode.AUTO
            WaypointV2MissionTypes.WaypointV2HeadingMode.MANUAL ->
                DjiWaypointV2HeadingMode.MANUAL
            else ->
                DjiWaypointV2HeadingMode.AUTO
        }

        wpBuilder.setHeadingMode(mode)
    }

    /**
     * build copies the current field values into a new WaypointV2, so one Builder can produce
     * several waypoints by changing fields between calls.
     */
    class Builder() {
        var coordinate: LocationCoordinate2D? = null
        var flightPathMode: WaypointV2MissionTypes.WaypointV2FlightPathMode =
            WaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_POINT_CURVE_AND_STOP
        var altitude: Double = 0.0
        var autoFlightSpeed: Float = 0f
        var maxFlightSpeed: Float = 0f
        var dampingDistance: Float = 0f
        var usingWaypointAutoFlightSpeed: Boolean = false
        var headingMode: WaypointV2MissionTypes.WaypointV2HeadingMode =
            WaypointV2MissionTypes.WaypointV2HeadingMode.AUTO
        /**
         * Stored as droneHeadingAngle in the built waypoint.
         */
        var heading: Float = 0.0f
        var pointOfInterest: LocationCoordinate2D? = null

        fun build(): WaypointV2 = WaypointV2(
            coordinate = coordinate,
            flightPathMode = flightPathMode,
            altitude = altitude,
            autoFlightSpeed = autoFlightSpeed,
            maxFlightSpeed = maxFlightSpeed,
            dampingDistance = dampingDistance,
            usingWaypointAutoFlightSpeed = usingWaypointAutoFlightSpeed,
            headingMode = headingMode,
            droneHeadingAngle = heading,
            pointOfInterest = pointOfInterest,
        )
    }
}
