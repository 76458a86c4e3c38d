// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointTurnMode.
package dji.common.mission.waypoint;

public enum WaypointTurnMode {
    CLOCKWISE, COUNTER_CLOCKWISE
}
