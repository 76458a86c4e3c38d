// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointActionType.
package dji.common.mission.waypoint;

public enum WaypointActionType {
    STAY, START_TAKE_PHOTO, START_RECORD, STOP_RECORD, ROTATE_AIRCRAFT, GIMBAL_PITCH, CAMERA_ZOOM, CAMERA_FOCUS, PHOTO_GROUPING, FINE_TUNE_GIMBAL_PITCH, RESET_GIMBAL_YAW
}
