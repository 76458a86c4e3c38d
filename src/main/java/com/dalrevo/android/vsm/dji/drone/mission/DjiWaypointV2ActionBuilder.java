/*
 * Turns a waypoint's mission items into waypoint V2 actions and collects them for the whole
 * mission. The caller moves the builder to each waypoint with moveToNextWp, opens the chain with
 * addStartStopAction(false), adds items with addAction, closes it with addStartStopAction(true),
 * and finally takes the list from build. Several fields are shared by all these calls: the action
 * list, the current waypoint index, the ID of the chain's last action and the wait time not yet
 * used. Every chained action points at the chain's last action ID. Because of that, the order of
 * calls decides what runs after what.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.model.mission.RecordingState;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesDistance;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraTrigger;
import com.dalrevo.android.model.mission.items.command.LidarRecordingControl;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.command.Yaw;
import com.dalrevo.android.vsm.dji.adapters.Action.ActionTypes;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointActuator;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointAircraftControlParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointAircraftControlRotateYawParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointAircraftControlStartStopFlyParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointLidarActuatorParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointPointCloudRecordActuatorParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointReachPointTriggerParam;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointV2Action;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointV2AssociateTriggerParam;
import com.dalrevo.android.vsm.dji.adapters.WaypointTrigger;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes;

import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.mission.waypointv2.Action.WaypointCameraActuatorParam;
import dji.common.mission.waypointv2.Action.WaypointCameraStartIntervalShootParam;
import dji.common.mission.waypointv2.Action.WaypointGimbalActuatorParam;
import dji.common.mission.waypointv2.Action.WaypointIntervalTriggerParam;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Builds the waypoint V2 actions of a mission as a chain per waypoint: reaching the waypoint
 * stops the aircraft, the waypoint's actions run one after another, then the aircraft flies on.
 * A wait adds its time before the next action of the chain.
 */
public final class DjiWaypointV2ActionBuilder {
    /**
     * Upper bound for addAction: items are only accepted while wpIndex is in 0..waypointCount-1.
     */
    private final int waypointCount;
    /**
     * Actions in the order they were added; the action at position i has ID i+1, because add
     * derives each ID from the list size.
     */
    private final List<WaypointV2Action> actions = new ArrayList<>();
    /**
     * Index of the waypoint the actions added now belong to; -1 before the first waypoint.
     */
    private int wpIndex = -1;
    /**
     * Seconds summed from WAIT items since the last chained action. The next addChained puts this
     * as its waiting time and resets it. moveToNextWp also clears it, so a wait with no chained
     * action after it in the same waypoint is dropped.
     */
    private float pendingWaitSec = 0f;
    /**
     * ID of the last action of the current waypoint's chain.
     */
    private int chainTailId = 0;
    /**
     * Null means camera attitude actions add no roll of their own.
     */
    private Float obliqueCaptureRoll = null;

    public DjiWaypointV2ActionBuilder(int waypointCount) {
        this.waypointCount = waypointCount;
    }

    /**
     * Camera attitude actions then also roll the gimbal by the given angle (oblique photos).
     */
    public void enableObliqueCapture(float roll) {
        obliqueCaptureRoll = roll;
    }

    /**
     * wpIndex starts at -1, so the first call selects waypoint 0. chainTailId is left unchanged;
     * addStartStopAction(false) sets a new tail for this waypoint's chain.
     */
    public void moveToNextWp() {
        wpIndex++;
        pendingWaitSec = 0f;
    }

    /**
     * false stops the aircraft when it reaches the current waypoint (the first link of the
     * waypoint's chain); true lets it fly on after the actions added so far.
     */
    public void addStartStopAction(boolean startFly) {
        final WaypointActuator actuator = new WaypointActuator.Builder()
                .setActuatorType(ActionTypes.ActionActuatorType.AIRCRAFT_CONTROL)
                .setAircraftControlActuatorParam(new WaypointAircraftControlParam.Builder()
                        .setAircraftControlType(ActionTypes.AircraftControlType.START_STOP_FLY)
                        .setFlyControlParam(new WaypointAircraftControlStartStopFlyParam.Builder()
                                .setStartFly(startFly)
                                .build())
                        .build())
                .build();
        // The fly-on action is chained after the current tail and uses up any pending wait.
        if (startFly) {
            addChained(actuator);
        } else {
            // The stop action is triggered by reaching wpIndex, not by another action. Its ID
            // becomes the tail, so the waypoint's following actions run after the stop. It does
            // not use or reset pendingWaitSec.
            chainTailId = add(new WaypointTrigger.Builder()
                    .setTriggerType(ActionTypes.ActionTriggerType.REACH_POINT)
                    .setReachPointParam(new WaypointReachPointTriggerParam.Builder()
                            .setStartIndex(wpIndex)
                            .setAutoTerminateCount(0)
                            .build())
                    .build(), actuator);
        }
    }

    /**
     * Adds the action of a mission item to the current waypoint's chain; items with no waypoint
     * action are logged and skipped.
     */
    public void addAction(MissionItem item) {
        // Guards both ends of the range. Before the first moveToNextWp the index is -1. With
        // waypointCount 5, a sixth moveToNextWp gives index 5. Either way the item is logged and
        // dropped.
        if (wpIndex < 0 || wpIndex >= waypointCount) {
            Timber.w("Action %s is out of the waypoints (#%d)", item.getType(), wpIndex);
            return;
        }
        switch (item.getType()) {
            case CAMERA_TRIGGER: {
                final CameraTrigger trigger = (CameraTrigger) item;
                dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType operation;
                // Only the two recording modes map to video operations; every other trigger mode
                // shoots a single photo.
                switch (trigger.getMode()) {
                    case START_RECORDING:
                        operation = dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType.START_RECORD_VIDEO;
                        break;
                    case STOP_RECORDING:
                        operation = dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType.STOP_RECORD_VIDEO;
                        break;
                    default:
                        operation = dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO;
                        break;
                }
                addChained(cameraActuator(operation));
                break;
            }
            case CAMERA_SERIES_TIME: {
                final CameraSeriesTime series = (CameraSeriesTime) item;
                // The interval shoot is one chained action; the camera then takes qty photos
                // spaced by the interval on its own.
                addIntervalShoot(series.getQty(), series.getIntervalInSecondsAsDouble());
                break;
            }
            case CAMERA_SERIES_DISTANCE: {
                // Not part of the chain: a photo each time the aircraft has flown the distance,
                // from this waypoint on.
                final CameraSeriesDistance series = (CameraSeriesDistance) item;
                // The returned ID is not stored. So chainTailId and pendingWaitSec stay as they
                // were, and the next chained action still follows the previous one.
                add(new WaypointTrigger.Builder()
                        .setTriggerType(ActionTypes.ActionTriggerType.SIMPLE_INTERVAL)
                        .setIntervalParam(new WaypointIntervalTriggerParam.Builder()
                                .setStartIndex(wpIndex)
                                .setType(dji.common.mission.waypointv2.Action.ActionTypes.ActionIntervalType.DISTANCE)
                                .setInterval((float) series.getDistance())
                                .build())
                        .build(), cameraActuator(dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO));
                break;
            }
            case CAMERA_ATTITUDE: {
                final CameraAttitude attitude = (CameraAttitude) item;
                // Angles are absolute. An axis the item does not set is left out of the rotation.
                final Rotation.Builder rotation = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).time(1);
                if (attitude.isPitchAvailable()) {
                    rotation.pitch((float) attitude.getPitch());
                }
                // The item's own roll takes priority; the oblique roll only fills in when the item
                // has none.
                if (attitude.isRollAvailable()) {
                    rotation.roll((float) attitude.getRoll());
                } else if (obliqueCaptureRoll != null) {
                    rotation.roll(obliqueCaptureRoll);
                }
                if (attitude.isYawAvailable()) {
                    rotation.yaw((float) attitude.getYaw());
                }
                addChained(new WaypointActuator.Builder()
                        .setActuatorType(ActionTypes.ActionActuatorType.GIMBAL)
                        .setGimbalActuatorParam(new WaypointGimbalActuatorParam.Builder()
                                .operationType(dji.common.mission.waypointv2.Action.ActionTypes.GimbalOperationType.ROTATE_GIMBAL)
                                .rotation(rotation.build())
                                .build())
                        .build());
                break;
            }
            case YAW: {
                final Yaw yaw = (Yaw) item;
                // Turns to an absolute heading (setRelative(false)), clockwise, to the item's
                // angle.
                addChained(new WaypointActuator.Builder()
                        .setActuatorType(ActionTypes.ActionActuatorType.AIRCRAFT_CONTROL)
                        .setAircraftControlActuatorParam(new WaypointAircraftControlParam.Builder()
                                .setAircraftControlType(ActionTypes.AircraftControlType.ROTATE_YAW)
                                .setRotateYawParam(new WaypointAircraftControlRotateYawParam.Builder()
                                        .setRelative(false)
                                        .setDirection(WaypointV2MissionTypes.WaypointV2TurnMode.CLOCKWISE)
                                        .setYawAngle((float) yaw.getAngle())
                                        .build())
                                .build())
                        .build());
                break;
            }
            case LIDAR_RECORDING_CONTROL: {
                final LidarRecordingControl control = (LidarRecordingControl) item;
                // Only the ON state starts point cloud recording; any other target state stops it.
                final ActionTypes.PointCloudRecordType recordType = control.getTargetState() == RecordingState.ON
                        ? ActionTypes.PointCloudRecordType.START_RECORD_POINT_CLOUD
                        : ActionTypes.PointCloudRecordType.STOP_RECORD_POINT_CLOUD;
                addChained(new WaypointActuator.Builder()
                        .setActuatorType(ActionTypes.ActionActuatorType.LIDAR)
                        .setLidarActuatorParam(new WaypointLidarActuatorParam.Builder()
                                .lidarOperationType(ActionTypes.LidarOperationType.RECORD_POINT_CLOUD)
                                .pointCloudRecordParam(new WaypointPointCloudRecordActuatorParam.Builder()
                                        .type(recordType)
                                        .build())
                                .build())
                        .build());
                break;
            }
            case WAIT:
                // Wait time is in milliseconds and is summed in seconds. For example, waits of
                // 1500 and 500 give 2.0 s before the next chained action.
                pendingWaitSec += ((Wait) item).getTime() / 1000f;
                break;
            default:
                Timber.w("No waypoint V2 action for %s", item.getType());
                break;
        }
    }

    public List<WaypointV2Action> build() {
        // Returns a copy, so actions added later do not change a list already handed out.
        return new ArrayList<>(actions);
    }

    private static WaypointActuator cameraActuator(dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType operation) {
        return new WaypointActuator.Builder()
                .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                .setCameraActuatorParam(new WaypointCameraActuatorParam.Builder()
                        .setCameraOperationType(operation)
                        .build())
                .build();
    }

    /**
     * Shoots count photos, intervalSec apart, as a single chained camera action.
     */
    private void addIntervalShoot(int count, double intervalSec) {
        addChained(new WaypointActuator.Builder()
                .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                .setCameraActuatorParam(new WaypointCameraActuatorParam.Builder()
                        .setCameraOperationType(dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType.START_INTERVAL_SHOOT)
                        .setStartIntervalShootParam(WaypointCameraStartIntervalShootParam.Builder.aWaypointCameraStartIntervalShootParam()
                                .shootCount(count)
                                .shootIntervalTime(intervalSec)
                                .build())
                        .build())
                .build());
    }

    /**
     * Runs after the previous action has finished, after any wait added in between.
     */
    private void addChained(WaypointActuator actuator) {
        // The tail ID is read before it is replaced, so the new action links to the one before it.
        // For example, with tail 3, a 2 s wait and 4 actions already in the list, the new action
        // gets ID 5, waits 2.0 s after action 3 has finished, and becomes the tail.
        final int previousId = chainTailId;
        chainTailId = add(new WaypointTrigger.Builder()
                .setTriggerType(ActionTypes.ActionTriggerType.ASSOCIATE)
                .setAssociateParam(new WaypointV2AssociateTriggerParam.Builder()
                        .setAssociateType(ActionTypes.AssociatedTimingType.AFTER_FINISHED)
                        .setWaitingTime(pendingWaitSec)
                        .setAssociateActionID(previousId)
                        .build())
                .build(), actuator);
        // Cleared so the wait applies only once, to this action.
        pendingWaitSec = 0f;
    }

    /**
     * Returns the new action's ID (IDs count from 1).
     */
    private int add(WaypointTrigger trigger, WaypointActuator actuator) {
        // Distance triggers take IDs too, so IDs stay continuous from 1 across chained and
        // unchained actions.
        final int id = actions.size() + 1;
        actions.add(new WaypointV2Action.Builder()
                .setActionID(id)
                .setTrigger(trigger)
                .setActuator(actuator)
                .build());
        return id;
    }
}
