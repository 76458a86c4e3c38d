// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionGotoWaypointMode.
package dji.common.mission.waypoint;

public enum WaypointMissionGotoWaypointMode {
    SAFELY, POINT_TO_POINT
}
