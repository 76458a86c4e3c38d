/*
 * Describes one actuator of a waypoint V2 action and turns it into the SDK's actuator. Callers
 * fill a Builder, and build copies its current settings into an immutable WaypointActuator. toDji
 * then feeds each setting to the SDK's own builder. The type and each parameter have their own
 * setters and are passed on as given.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

import dji.common.mission.waypointv2.Action.WaypointCameraActuatorParam
import dji.common.mission.waypointv2.Action.WaypointGimbalActuatorParam

/**
 * What a mission action does: the actuator type and the parameters of that actuator. Camera and
 * gimbal parameters are the SDK's own; the aircraft-control and lidar ones are the app's
 * adapters. Instances come only from Builder; parts not set stay null.
 */
class WaypointActuator private constructor(
    val actuatorType: ActionTypes.ActionActuatorType,
    val cameraActuatorParam: WaypointCameraActuatorParam?,
    val gimbalActuatorParam: WaypointGimbalActuatorParam?,
    val aircraftControlActuatorParam: WaypointAircraftControlParam?,
    val lidarActuatorParam: WaypointLidarActuatorParam?
) {

    /**
     * Camera and gimbal parameters are already SDK objects and go through unchanged. The app's
     * aircraft-control and lidar adapters are converted only when present, so an unset part
     * reaches the SDK builder as null.
     */
    fun toDji(): dji.common.mission.waypointv2.Action.WaypointActuator {
        return dji.common.mission.waypointv2.Action.WaypointActuator.Builder()
            .setActuatorType(actuatorType.toDji())
            .setCameraActuatorParam(cameraActuatorParam)
            .setGimbalActuatorParam(gimbalActuatorParam)
            .setAircraftControlActuatorParam(aircraftControlActuatorParam?.toDji())
            .setLidarActuatorParam(lidarActuatorParam?.toDji())
            .build()
    }

    class Builder {
        /**
         * Starts as UNKNOWN, so a builder whose type is never set yields an actuator of UNKNOWN
         * type.
         */
        private var actuatorType: ActionTypes.ActionActuatorType = ActionTypes.ActionActuatorType.UNKNOWN
        private var cameraActuatorParam: WaypointCameraActuatorParam? = null
        private var gimbalActuatorParam: WaypointGimbalActuatorParam? = null
        private var aircraftControlActuatorParam: WaypointAircraftControlParam? = null
        private var lidarActuatorParam: WaypointLidarActuatorParam? = null

        fun setActuatorType(actuatorType: ActionTypes.ActionActuatorType): Builder {
            this.actuatorType = actuatorType
            return this
        }

        fun setCameraActuatorParam(param: WaypointCameraActuatorParam?): Builder {
            this.cameraActuatorParam = param
            return this
        }

        fun setGimbalActuatorParam(param: WaypointGimbalActuatorParam?): Builder {
            this.gimbalActuatorParam = param
            return this
        }

        fun setAircraftControlActuatorParam(param: WaypointAircraftControlParam?): Builder {
            this.aircraftControlActuatorParam = param
            return this
        }

        fun setLidarActuatorParam(param: WaypointLidarActuatorParam?): Builder {
            this.lidarActuatorParam = param
            return this
        }

        /**
         * Takes the builder's values as they are at this moment. Later setter calls on the same
         * builder do not change an actuator already built, so one builder can make several
         * actuators.
         */
        fun build(): WaypointActuator = WaypointActuator(
            actuatorType, cameraActuatorParam, gimbalActuatorParam, aircraftControlActuatorParam, lidarActuatorParam)
    }
}
