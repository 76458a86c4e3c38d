// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionFlightPathMode.
package dji.common.mission.waypoint;

public enum WaypointMissionFlightPathMode {
    NORMAL, CURVED
}
