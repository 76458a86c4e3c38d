// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionExecuteState.
package dji.common.mission.waypoint;

public enum WaypointMissionExecuteState {
    INITIALIZING, MOVING, CURVE_MODE_MOVING, CURVE_MODE_TURNING, BEGIN_ACTION, DOING_ACTION, FINISHED_ACTION, RETURN_TO_FIRST_WAYPOINT, PAUSED
}
