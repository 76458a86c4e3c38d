// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.WaypointV2MissionState.
package dji.common.mission.waypointv2;

public enum WaypointV2MissionState {
    DISCONNECTED, RECOVERING, NOT_SUPPORTED, READY_TO_UPLOAD, UPLOADING, READY_TO_EXECUTE, EXECUTING, INTERRUPTED, UNKNOWN
}
