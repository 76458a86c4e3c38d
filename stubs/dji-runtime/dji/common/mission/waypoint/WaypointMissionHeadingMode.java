// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionHeadingMode.
package dji.common.mission.waypoint;

public enum WaypointMissionHeadingMode {
    AUTO, USING_INITIAL_DIRECTION, CONTROL_BY_REMOTE_CONTROLLER, USING_WAYPOINT_HEADING, TOWARD_POINT_OF_INTEREST
}
