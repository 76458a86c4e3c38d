/*
 * Holds six enums that mirror the SDK's waypoint V2 action types, one constant for one constant.
 * Each constant keeps its SDK counterpart in a private field, and toDji hands back that stored
 * value, so conversion is a field read with no lookup and cannot fail. Conversion runs only from
 * the app to the SDK; nothing here maps an SDK value back. Reordering or renaming an app constant
 * does not change what it converts to, since neither the ordinal nor the name is used.
 */
package com.dalrevo.android.vsm.dji.adapters.Action

import dji.common.mission.waypointv2.Action.ActionTypes as DjiActionTypes

/**
 * The app's side of the SDK's waypoint V2 action types; each converts to the SDK value of the
 * same name.
 */
class ActionTypes {

    /**
     * The SDK constant is fixed when each enum constant is built, so a new constant added here
     * must be given its SDK counterpart or the enum will not compile.
     */
    enum class ActionTriggerType(private val dji: DjiActionTypes.ActionTriggerType) {
        REACH_POINT(DjiActionTypes.ActionTriggerType.REACH_POINT),
        ASSOCIATE(DjiActionTypes.ActionTriggerType.ASSOCIATE),
        SIMPLE_INTERVAL(DjiActionTypes.ActionTriggerType.SIMPLE_INTERVAL),
        UNKNOWN(DjiActionTypes.ActionTriggerType.UNKNOWN);

        fun toDji(): DjiActionTypes.ActionTriggerType = dji
    }

    enum class ActionActuatorType(private val dji: DjiActionTypes.ActionActuatorType) {
        CAMERA(DjiActionTypes.ActionActuatorType.CAMERA),
        GIMBAL(DjiActionTypes.ActionActuatorType.GIMBAL),
        AIRCRAFT_CONTROL(DjiActionTypes.ActionActuatorType.AIRCRAFT_CONTROL),
        LIDAR(DjiActionTypes.ActionActuatorType.LIDAR),
        UNKNOWN(DjiActionTypes.ActionActuatorType.UNKNOWN);

        fun toDji(): DjiActionTypes.ActionActuatorType = dji
    }

    enum class AircraftControlType(private val dji: DjiActionTypes.AircraftControlType) {
        ROTATE_YAW(DjiActionTypes.AircraftControlType.ROTATE_YAW),
        START_STOP_FLY(DjiActionTypes.AircraftControlType.START_STOP_FLY),
        UNKNOWN(DjiActionTypes.AircraftControlType.UNKNOWN);

        fun toDji(): DjiActionTypes.AircraftControlType = dji
    }

    enum class LidarOperationType(private val dji: DjiActionTypes.LidarOperationType) {
        RECORD_POINT_CLOUD(DjiActionTypes.LidarOperationType.RECORD_POINT_CLOUD),
        UNKNOWN(DjiActionTypes.LidarOperationType.UNKNOWN);

        fun toDji(): DjiActionTypes.LidarOperationType = dji
    }

    /**
     * Unlike the other enums here, this one has no UNKNOWN constant, so each of its values names a
     * concrete recording step.
     */
    enum class PointCloudRecordType(private val dji: DjiActionTypes.PointCloudRecordType) {
        START_RECORD_POINT_CLOUD(DjiActionTypes.PointCloudRecordType.START_RECORD_POINT_CLOUD),
        STOP_RECORD_POINT_CLOUD(DjiActionTypes.PointCloudRecordType.STOP_RECORD_POINT_CLOUD),
        PAUSE_RECORD_POINT_CLOUD(DjiActionTypes.PointCloudRecordType.PAUSE_RECORD_POINT_CLOUD),
        RESUME_RECORD_POINT_CLOUD(DjiActionTypes.PointCloudRecordType.RESUME_RECORD_POINT_CLOUD);

        fun toDji(): DjiActionTypes.PointCloudRecordType = dji
    }

    enum class AssociatedTimingType(private val dji: DjiActionTypes.AssociatedTimingType) {
        SIMULTANEOUSLY(DjiActionTypes.AssociatedTimingType.SIMULTANEOUSLY),
        AFTER_FINISHED(DjiActionTypes.AssociatedTimingType.AFTER_FINISHED),
        UNKNOWN(DjiActionTypes.AssociatedTimingType.UNKNOWN);

        fun toDji(): DjiActionTypes.AssociatedTimingType = dji
    }
}
