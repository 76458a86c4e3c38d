/*
 * Wraps one point-cloud recording type and converts it to the DJI SDK point-cloud record
 * parameter. The Builder supplies RESUME_RECORD_POINT_CLOUD unless type() is called.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointPointCloudRecordActuatorParam  private constructor (
    val type: ActionTypes.PointCloudRecordType
){
    /**
     * type is a non-null Kotlin type, so no null check is needed before converting it.
     */
    fun toDji(): dji.common.mission.waypointv2.Action.WaypointPointCloudRecordActuatorParam {
        return dji.common.mission.waypointv2.Action.WaypointPointCloudRecordActuatorParam
            .Builder()
            .type(type.toDji())
            .build()
    }

    class Builder
    {
        private var type: ActionTypes.PointCloudRecordType = ActionTypes.PointCloudRecordType.RESUME_RECORD_POINT_CLOUD
        fun type(type: ActionTypes.PointCloudRecordType): Builder {
            this.type = type
            return this
        }

        fun build(): WaypointPointCloudRecordActuatorParam {
            return WaypointPointCloudRecordActuatorParam(type)
        }
    }
}
