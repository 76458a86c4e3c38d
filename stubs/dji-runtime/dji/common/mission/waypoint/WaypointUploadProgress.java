// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointUploadProgress.
package dji.common.mission.waypoint;

public class WaypointUploadProgress {
    public boolean isSummaryUploaded;
    public int uploadedWaypointIndex;
    public int totalWaypointCount;

    public WaypointUploadProgress() {
    }
}
