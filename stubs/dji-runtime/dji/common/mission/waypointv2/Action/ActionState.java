// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.ActionState.
package dji.common.mission.waypointv2.Action;

public enum ActionState {
    DISCONNECTED, RECOVERING, NOT_SUPPORTED, READY_TO_UPLOAD, UPLOADING, READY_TO_EXECUTE, Executing, UploadCancel, Interrupted, UNKNOWN
}
