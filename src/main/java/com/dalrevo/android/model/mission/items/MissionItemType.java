/*
 * Lists the mission item kinds, each carrying a display label, and groups the camera-related ones.
 */
package com.dalrevo.android.model.mission.items;

/**
 * Kinds of mission items, with the label shown in warnings.
 */
public enum MissionItemType {
    WAYPOINT("Waypoint"),
    STRAIGHT_WAYPOINT("Straight waypoint"),
    STOP_AND_TURN_WAYPOINT("Stop and turn waypoint"),
    SPLINE_WAYPOINT("Spline waypoint"),
    POINT_OF_INTEREST("Point of interest"),
    LAND("Land"),
    TAKEOFF("Takeoff"),
    RETURN_TO_HOME("Return to home"),
    CHANGE_SPEED("Change speed"),
    WAIT("Wait"),
    YAW("Yaw"),
    MISSION_PAUSE("Mission pause"),
    MISSION_RESUME("Mission resume"),
    CAMERA_TRIGGER("Camera trigger"),
    CAMERA_ATTITUDE("Camera attitude"),
    CAMERA_ZOOM("Camera zoom"),
    CAMERA_FOCUS("Camera focus"),
    CAMERA_SERIES_TIME("Camera series by time"),
    CAMERA_SERIES_DISTANCE("Camera series by distance"),
    CAMERA_MEDIA_FILE_INFO("Camera media file info"),
    PANORAMA("Panorama"),
    LIDAR_RECORDING_CONTROL("Lidar recording control");

    /**
     * Set once in the constructor and returned unchanged by getLabel, e.g. "Camera series by time"
     * for CAMERA_SERIES_TIME.
     */
    private final String label;

    MissionItemType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * True for the items that work the camera (shots, series, attitude, zoom, focus, panorama).
     */
    public static boolean isCameraActionType(MissionItemType type) {
        // A null type gets false here instead of making the switch throw NullPointerException.
        if (type == null) {
            return false;
        }
        // Eight kinds count as camera actions; LIDAR_RECORDING_CONTROL and every non-camera kind
        // fall to the default and give false.
        switch (type) {
            case CAMERA_TRIGGER:
            case CAMERA_ATTITUDE:
            case CAMERA_ZOOM:
            case CAMERA_FOCUS:
            case CAMERA_SERIES_TIME:
            case CAMERA_SERIES_DISTANCE:
            case CAMERA_MEDIA_FILE_INFO:
            case PANORAMA:
                return true;
            default:
                return false;
        }
    }
}
