/*
 * Holds the reach-point trigger settings, a start index and an auto-terminate count, and converts
 * them to the DJI SDK reach-point trigger parameter. Both values are private, so toDji() is the
 * only way they leave an instance.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointReachPointTriggerParam private constructor (
    private val startIndex: Int,
    private val autoTerminateCount: Int) {
    fun toDji():dji.common.mission.waypointv2.Action.WaypointReachPointTriggerParam
    {
        return dji.common.mission.waypointv2.Action.WaypointReachPointTriggerParam
            .Builder()
            .setAutoTerminateCount(autoTerminateCount)
            .setStartIndex(startIndex)
            .build()
    }
    class Builder {

        private var startIndex: Int = 0
        /**
         * Both fields default to 0, so build() without setters gives start index 0 and
         * auto-terminate count 0. No range check is made here, so any Int passes to the SDK
         * builder unchanged.
         */
        private var autoTerminateCount: Int = 0

        fun setStartIndex(startIndex: Int): WaypointReachPointTriggerParam.Builder {
            this.startIndex = startIndex
            return this
        }

        fun setAutoTerminateCount(autoTerminateCount: Int
        ): WaypointReachPointTriggerParam.Builder {
            this.autoTerminateCount = autoTerminateCount
            return this
        }

        fun build(): WaypointReachPointTriggerParam {
            return WaypointReachPointTriggerParam(startIndex, autoTerminateCount)
        }

    }
}
