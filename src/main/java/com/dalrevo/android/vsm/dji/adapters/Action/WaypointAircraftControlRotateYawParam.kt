/*
 * Holds a yaw rotation for an aircraft-control action (relative flag, turn direction and angle)
 * and converts it to the DJI SDK rotate-yaw parameter. Values are set on the Builder, fixed by
 * build() and mapped by toDji(). Only the direction needs its own conversion.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes

class WaypointAircraftControlRotateYawParam private constructor (val isRelative: Boolean,
                                                                 val direction: WaypointV2MissionTypes.WaypointV2TurnMode?,
                                                                 val yawAngle: Float) {


    fun toDji(): dji.common.mission.waypointv2.Action.WaypointAircraftControlRotateYawParam {
        return dji.common.mission.waypointv2.Action.WaypointAircraftControlRotateYawParam.Builder()
        .setDirection(direction?.toDji())
        .setRelative(isRelative)
        .setYawAngle(yawAngle)
        .build()
    }

    class Builder {

        /**
         * With no setters called, build() gives isRelative false, direction CLOCKWISE and a yaw
         * angle of 0.0f.
         */
        private var isRelative :Boolean = false
        /**
         * A builder that never calls setDirection still yields CLOCKWISE. Passing null clears it,
         * and toDji() then hands null to the SDK builder.
         */
        private var direction : WaypointV2MissionTypes.WaypointV2TurnMode? = WaypointV2MissionTypes.WaypointV2TurnMode.CLOCKWISE
        private var yawAngle: Float = 0.0f

        fun setRelative(relative: Boolean): WaypointAircraftControlRotateYawParam.Builder {
            isRelative = relative
            return this
        }

        fun setDirection(direction: WaypointV2MissionTypes.WaypointV2TurnMode?): WaypointAircraftControlRotateYawParam.Builder {
            this.direction = direction
            return this
        }

        fun setYawAngle(yawAngle: Float): WaypointAircraftControlRotateYawParam.Builder {
            this.yawAngle = yawAngle
            return this
        }

        fun build(): WaypointAircraftControlRotateYawParam {
            return WaypointAircraftControlRotateYawParam(isRelative,direction,yawAngle)
        }

    }
}
