/*
 * Describes a lidar actuator step, made of an operation type and an optional point-cloud recording
 * setting, and converts it to the DJI SDK lidar actuator parameter. The Builder gathers both
 * values and build() fixes them in an immutable instance. toDji() converts the operation type
 * directly and the recording setting through WaypointPointCloudRecordActuatorParam.toDji().
 */
package com.dalrevo.android.vsm.dji.adapters.Action

class WaypointLidarActuatorParam private constructor (val lidarOperationType: ActionTypes.LidarOperationType,
                                                          val pointCloudRecordParam: WaypointPointCloudRecordActuatorParam?

)
{
    /**
     * lidarOperationType is non-null, so it is always converted. The recording setting is
     * converted only when present, and otherwise null is passed on.
     */
    fun toDji(): dji.common.mission.waypointv2.Action.WaypointLidarActuatorParam {
        return dji.common.mission.waypointv2.Action.WaypointLidarActuatorParam
            .Builder()
            .lidarOperationType(lidarOperationType.toDji())
            .pointCloudRecordParam(pointCloudRecordParam?.toDji())
            .build()
    }

    class Builder{
        /**
         * UNKNOWN is kept when lidarOperationType() is never called.
         */
        private var lidarOperationType : ActionTypes.LidarOperationType = ActionTypes.LidarOperationType.UNKNOWN
        private var pointCloudRecordParam : WaypointPointCloudRecordActuatorParam? = null
        fun lidarOperationType(lidarOperationType: ActionTypes.LidarOperationType): WaypointLidarActuatorParam.Builder{
            this.lidarOperationType = lidarOperationType
            return this
        }

        fun pointCloudRecordParam(
            pointCloudRecordParam: WaypointPointCloudRecordActuatorParam?
        ): WaypointLidarActuatorParam.Builder {
            this.pointCloudRecordParam = pointCloudRecordParam
            return this
        }

        fun build(): WaypointLidarActuatorParam{
            return WaypointLidarActuatorParam(lidarOperationType,pointCloudRecordParam)
        }
    }
}
