// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionFinishedAction.
package dji.common.mission.waypoint;

public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME, AUTO_LAND, GO_FIRST_WAYPOINT, CONTINUE_UNTIL_END
}
