// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.ActionTypes.
package dji.common.mission.waypointv2.Action;

public class ActionTypes {
    public enum ActionTriggerType { COMPLEX_REACH_POINTS, ASSOCIATE, TRAJECTORY, SIMPLE_INTERVAL, REACH_POINT, UNKNOWN }

    public enum ActionActuatorType { CAMERA, GIMBAL, SPRAY, AIRCRAFT_CONTROL, PLAYLOAD, NAVIGATION, LIDAR, UNKNOWN }

    public enum AircraftControlType { UNKNOWN, ROTATE_YAW, START_STOP_FLY }

    public enum LidarOperationType { UNKNOWN, RECORD_POINT_CLOUD }

    public enum PointCloudRecordType { STOP_RECORD_POINT_CLOUD, START_RECORD_POINT_CLOUD, PAUSE_RECORD_POINT_CLOUD, RESUME_RECORD_POINT_CLOUD }

    public enum AssociatedTimingType { SIMULTANEOUSLY, AFTER_FINISHED, UNKNOWN }

    public enum ActionIntervalType { TIME, DISTANCE, UNKNOWN }

    public enum CameraOperationType { SHOOT_SINGLE_PHOTO, START_RECORD_VIDEO, STOP_RECORD_VIDEO, FOCUS, ZOOM, CUSTOM_NAME, FOCUS_MODE, START_INTERVAL_SHOOT, STOP_INTERVAL_SHOOT, UNKNOWN }

    public enum GimbalOperationType { ROTATE_GIMBAL, AIRCRAFT_CONTROL_GIMBAL, PATH_SHOOTING, UNKNOWN }
}
