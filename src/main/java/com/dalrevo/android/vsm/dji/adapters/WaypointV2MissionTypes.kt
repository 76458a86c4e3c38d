/*
 * Mirrors the SDK's waypoint V2 mission types in five app enums. Each constant of four of them
 * stores its SDK counterpart, and their toDji returns it. The heading mode has no SDK field and no
 * toDji of its own. Because the stored constant is returned rather than looked up by ordinal or
 * name, reordering the app constants does not change what they convert to. Conversion only runs
 * from app to SDK.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2MissionTypes as DjiWaypointV2MissionTypes

/**
 * The app's side of the SDK's waypoint V2 mission types; each converts to the SDK value of the
 * same name.
 */
class WaypointV2MissionTypes {

    /**
     * Has no UNKNOWN constant, so each value maps to a concrete SDK action.
     */
    enum class MissionFinishedAction(private val dji: DjiWaypointV2MissionTypes.MissionFinishedAction) {
        NO_ACTION(DjiWaypointV2MissionTypes.MissionFinishedAction.NO_ACTION),
        GO_HOME(DjiWaypointV2MissionTypes.MissionFinishedAction.GO_HOME),
        AUTO_LAND(DjiWaypointV2MissionTypes.MissionFinishedAction.AUTO_LAND),
        GO_FIRST_WAYPOINT(DjiWaypointV2MissionTypes.MissionFinishedAction.GO_FIRST_WAYPOINT),
        CONTINUE_UNTIL_STOP(DjiWaypointV2MissionTypes.MissionFinishedAction.CONTINUE_UNTIL_STOP);

        /**
         * Returns the constant stored at construction, so the result is never null.
         */
        fun toDji(): DjiWaypointV2MissionTypes.MissionFinishedAction = dji
    }

    enum class MissionGotoWaypointMode(private val dji: DjiWaypointV2MissionTypes.MissionGotoWaypointMode) {
        SAFELY(DjiWaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY),
        POINT_TO_POINT(DjiWaypointV2MissionTypes.MissionGotoWaypointMode.POINT_TO_POINT);

        fun toDji(): DjiWaypointV2MissionTypes.MissionGotoWaypointMode = dji
    }

    enum class WaypointV2FlightPathMode(private val dji: DjiWaypointV2MissionTypes.WaypointV2FlightPathMode) {
        CURVATURE_CONTINUOUS_PASSED(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.CURVATURE_CONTINUOUS_PASSED),
        GOTO_POINT_CURVE_AND_STOP(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_POINT_CURVE_AND_STOP),
        GOTO_POINT_STRAIGHT_LINE_AND_STOP(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP),
        COORDINATE_TURN(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.COORDINATE_TURN),
        GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE),
        STRAIGHT_OUT(DjiWaypointV2MissionTypes.WaypointV2FlightPathMode.STRAIGHT_OUT);

        fun toDji(): DjiWaypointV2MissionTypes.WaypointV2FlightPathMode = dji
    }

    /**
     * Converted by WaypointV2 itself, which maps the first-version names (initial direction,
     * remote controller) onto the SDK's modes.
     */
    enum class WaypointV2HeadingMode {
        AUTO,
        USING_INITIAL_DIRECTION,
        CONTROL_BY_REMOTE_CONTROLLER,
        WAYPOINT_CUSTOM,
        TOWARD_POINT_OF_INTEREST,
        MANUAL,
        GIMBAL_YAW_FOLLOW
    }

    /**
     * Like the finished action and goto mode, this enum has no UNKNOWN, so both values always
     * convert.
     */
    enum class WaypointV2TurnMode(private val dji: DjiWaypointV2MissionTypes.WaypointV2TurnMode) {
        CLOCKWISE(DjiWaypointV2MissionTypes.WaypointV2TurnMode.CLOCKWISE),
        COUNTER_CLOCKWISE(DjiWaypointV2MissionTypes.WaypointV2TurnMode.COUNTER_CLOCKWISE);

        fun toDji(): DjiWaypointV2MissionTypes.WaypointV2TurnMode = dji
    }
}
