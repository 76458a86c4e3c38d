/*
 * Wraps the three optional parts of a waypoint aircraft-control action in an immutable value and
 * converts it to the DJI waypoint v2 SDK type of the same name. Callers fill a Builder, call
 * build() to fix the values, then call toDji(). toDji() converts each nested value through its own
 * toDji() and hands the results to the SDK builder.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointAircraftControlParam private constructor (val rotateYawParam: WaypointAircraftControlRotateYawParam?,
                                                        val flyControlParam: WaypointAircraftControlStartStopFlyParam?,
                                                        val aircraftControlType: ActionTypes.AircraftControlType?) {


    /**
     * Each field goes through a safe call, so a part that was never set is not converted and
     * reaches the SDK builder as null.
     */
    fun toDji(): dji.common.mission.waypointv2.Action.WaypointAircraftControlParam {
        return dji.common.mission.waypointv2.Action.WaypointAircraftControlParam.Builder()
                .setAircraftControlType(aircraftControlType?.toDji())
                .setFlyControlParam(flyControlParam?.toDji())
                .setRotateYawParam(rotateYawParam?.toDji())
                .build()
    }

    /**
     * Every field starts null. Each setter overwrites one field and returns the same builder, so
     * calls chain in any order and the last value wins.
     */
    class Builder {

        private var rotateYawParam: WaypointAircraftControlRotateYawParam? = null
        private var flyControlParam: WaypointAircraftControlStartStopFlyParam? = null
        private var aircraftControlType: ActionTypes.AircraftControlType? = null

        fun setRotateYawParam(rotateYawParam: WaypointAircraftControlRotateYawParam?): WaypointAircraftControlParam.Builder {
            this.rotateYawParam = rotateYawParam
            return this
        }

        fun setFlyControlParam(flyControlParam: WaypointAircraftControlStartStopFlyParam?): WaypointAircraftControlParam.Builder {
            this.flyControlParam = flyControlParam
            return this
        }

        fun setAircraftControlType(aircraftControlType: ActionTypes.AircraftControlType?): WaypointAircraftControlParam.Builder {
            this.aircraftControlType = aircraftControlType
            return this
        }

        fun build(): WaypointAircraftControlParam {
            // The built instance keeps the values as they stand at this call. Setters used
            // afterwards do not change it.
            return WaypointAircraftControlParam(rotateYawParam,flyControlParam,aircraftControlType)
        }

    }
}
