/*
 * Represents one waypoint v2 action, in which an integer ID ties together an optional trigger and
 * an optional actuator, and converts it to the DJI SDK action. The Builder collects the three
 * values and build() fixes them. toDji() converts the trigger and actuator through the toDji()
 * methods of WaypointTrigger and WaypointActuator.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

import com.dalrevo.android.vsm.dji.adapters.WaypointTrigger

class WaypointV2Action private constructor (

    val actionID: Int,
    val trigger: WaypointTrigger?,
    val actuator: WaypointActuator?
) {

    fun toDji(): dji.common.mission.waypointv2.Action.WaypointV2Action {
        return dji.common.mission.waypointv2.Action.WaypointV2Action.Builder()
            .setActionID(actionID)
            .setActuator(actuator?.toDji())
            .setTrigger(trigger?.toDji())
            .build()
    }

    class Builder {

        /**
         * actionID defaults to 0 and both parts to null. A part left null is not converted and
         * reaches the SDK builder as null.
         */
        private var actionID: Int = 0
        private var trigger: WaypointTrigger? = null
        private var actuator: WaypointActuator? = null

        fun setActionID(actionID: Int): Builder {
            this.actionID = actionID
            return this
        }

        fun setTrigger(trigger: WaypointTrigger?): Builder {
            this.trigger = trigger
            return this
        }

        fun setActuator(actuator: WaypointActuator?): Builder {
            this.actuator = actuator
            return this
        }

        fun build(): WaypointV2Action {
            return WaypointV2Action(actionID,trigger,actuator)
        }

    }
}
