/*
 * Holds one start-or-stop-flying flag for an aircraft-control action and maps it through the SDK
 * builder to the DJI parameter of the same name.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointAircraftControlStartStopFlyParam  private constructor (val isStartFly: Boolean){

    fun toDji():dji.common.mission.waypointv2.Action.WaypointAircraftControlStartStopFlyParam
    {
        return dji.common.mission.waypointv2.Action.WaypointAircraftControlStartStopFlyParam
            .Builder().
            setStartFly(isStartFly).
            build()
    }

    class Builder {

        /**
         * Stays false unless setStartFly(true) is called before build().
         */
        private var isStartFly = false

        fun setStartFly(startFly: Boolean): WaypointAircraftControlStartStopFlyParam.Builder {
            isStartFly = startFly
            return this
        }

        fun build(): WaypointAircraftControlStartStopFlyParam {
            return WaypointAircraftControlStartStopFlyParam(isStartFly);
        }

    }
}
