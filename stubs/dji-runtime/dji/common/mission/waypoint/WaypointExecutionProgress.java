// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointExecutionProgress.
package dji.common.mission.waypoint;

public class WaypointExecutionProgress {
    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public WaypointMissionExecuteState executeState;
    public int totalWaypointCount;

    public WaypointExecutionProgress() {
    }
}
