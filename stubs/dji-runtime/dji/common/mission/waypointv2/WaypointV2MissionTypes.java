// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.WaypointV2MissionTypes.
package dji.common.mission.waypointv2;

public class WaypointV2MissionTypes {
    public enum MissionFinishedAction { NO_ACTION, GO_HOME, AUTO_LAND, GO_FIRST_WAYPOINT, CONTINUE_UNTIL_STOP }

    public enum MissionGotoWaypointMode { SAFELY, POINT_TO_POINT }

    public enum WaypointV2FlightPathMode {
        CURVATURE_CONTINUOUS_PASSED, GOTO_POINT_CURVE_AND_STOP, GOTO_POINT_STRAIGHT_LINE_AND_STOP, COORDINATE_TURN,
        GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE, STRAIGHT_OUT, UNKNOWN
    }

    public enum WaypointV2HeadingMode { AUTO, FIXED, MANUAL, WAYPOINT_CUSTOM, TOWARD_POINT_OF_INTEREST, GIMBAL_YAW_FOLLOW, UNKNOWN }

    public enum WaypointV2TurnMode { CLOCKWISE, COUNTER_CLOCKWISE, UNKNOWN }
}
