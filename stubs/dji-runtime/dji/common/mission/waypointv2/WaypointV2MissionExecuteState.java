// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.WaypointV2MissionExecuteState.
package dji.common.mission.waypointv2;

public enum WaypointV2MissionExecuteState {
    INITIALIZING, GO_TO_FIRST_WAYPOINT, MOVING, PAUSED, INTERRUPTED, FINISHED, GO_HOME, LANDING, RETURN_TO_FIRST_WAYPOINT, UNKNOWN
}
