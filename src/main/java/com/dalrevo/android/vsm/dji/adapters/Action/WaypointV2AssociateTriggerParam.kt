/*
 * Holds the settings of a trigger tied to another action: a timing type, a waiting time and the ID
 * of the associated action. It converts them to the DJI SDK associate-trigger parameter. The
 * Builder collects the values, build() passes them to the private constructor, and toDji() passes
 * them to the SDK builder, converting only the timing type.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointV2AssociateTriggerParam private constructor (
    private var associateType: ActionTypes.AssociatedTimingType?,
    private var waitingTime: Float,
    private var associateActionID: Int) {

    /**
     * associateType goes through a safe call, so null skips conversion. waitingTime and
     * associateActionID are primitives and pass through unchanged.
     */
    fun toDji():dji.common.mission.waypointv2.Action.WaypointV2AssociateTriggerParam
    {
        return dji.common.mission.waypointv2.Action.WaypointV2AssociateTriggerParam
            .Builder()
            .setAssociateType(associateType?.toDji())
            .setWaitingTime(waitingTime)
            .setAssociateActionID(associateActionID)
            .build()
    }

    class Builder {

        /**
         * With no setters called, the timing type is null, waitingTime is 0.0f and
         * associateActionID is 0.
         */
        private var associateType: ActionTypes.AssociatedTimingType? = null
        private var waitingTime: Float = 0.0f
        private var associateActionID: Int = 0

        fun setAssociateType(associateType: ActionTypes.AssociatedTimingType?): WaypointV2AssociateTriggerParam.Builder {
            this.associateType = associateType
            return this
        }

        fun setWaitingTime(waitingTime: Float): WaypointV2AssociateTriggerParam.Builder {
            this.waitingTime = waitingTime
            return this
        }

        fun setAssociateActionID(
            associateActionID: Int
        ): WaypointV2AssociateTriggerParam.Builder {
            this.associateActionID = associateActionID
            return this
        }

        fun build(): WaypointV2AssociateTriggerParam{
            return WaypointV2AssociateTriggerParam(associateType,waitingTime,associateActionID)
        }

    }
}
