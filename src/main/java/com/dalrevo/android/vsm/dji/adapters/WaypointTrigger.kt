/*
 * Describes the trigger of a waypoint V2 action and converts it to the SDK's trigger. A Builder
 * collects the type and the parameters, and build freezes them into a WaypointTrigger. toDji
 * passes them to the SDK's builder, converting the app's reach-point and associate parameters on
 * the way.
 */
package com.dalrevo.android.vsm.dji.adapters

import com.dalrevo.android.vsm.dji.adapters.Action.ActionTypes
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointReachPointTriggerParam
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointV2AssociateTriggerParam
import dji.common.mission.waypointv2.Action.WaypointIntervalTriggerParam

/**
 * When a mission action runs: on reaching a waypoint, together with / after another action, or
 * at intervals (the SDK's own interval parameter). Instances come only from Builder; the parts
 * that do not match the type stay null.
 */
class WaypointTrigger private constructor(
    val triggerType: ActionTypes.ActionTriggerType,
    val reachPointParam: WaypointReachPointTriggerParam?,
    val associateParam: WaypointV2AssociateTriggerParam?,
    val intervalParam: WaypointIntervalTriggerParam?
) {

    /**
     * Only present parameters are converted; an unset one reaches the SDK as null. The interval
     * parameter is already an SDK object and goes through as is.
     */
    fun toDji(): dji.common.mission.waypointv2.Action.WaypointTrigger {
        return dji.common.mission.waypointv2.Action.WaypointTrigger.Builder()
            .setTriggerType(triggerType.toDji())
            .setReachPointParam(reachPointParam?.toDji())
            .setAssociateParam(associateParam?.toDji())
            .setIntervalTriggerParam(intervalParam)
            .build()
    }

    class Builder {
        /**
         * Defaults to UNKNOWN, so a builder that never gets a type builds a trigger of UNKNOWN
         * type.
         */
        private var triggerType: ActionTypes.ActionTriggerType = ActionTypes.ActionTriggerType.UNKNOWN
        private var reachPointParam: WaypointReachPointTriggerParam? = null
        private var associateParam: WaypointV2AssociateTriggerParam? = null
        private var intervalParam: WaypointIntervalTriggerParam? = null

        fun setTriggerType(triggerType: ActionTypes.ActionTriggerType): Builder {
            this.triggerType = triggerType
            return this
        }

        fun setReachPointParam(reachPointParam: WaypointReachPointTriggerParam?): Builder {
            this.reachPointParam = reachPointParam
            return this
        }

        fun setAssociateParam(associateParam: WaypointV2AssociateTriggerParam?): Builder {
            this.associateParam = associateParam
            return this
        }

        fun setIntervalParam(intervalParam: WaypointIntervalTriggerParam?): Builder {
            this.intervalParam = intervalParam
            return this
        }

        fun build(): WaypointTrigger = WaypointTrigger(triggerType, reachPointParam, associateParam, intervalParam)
    }
}
