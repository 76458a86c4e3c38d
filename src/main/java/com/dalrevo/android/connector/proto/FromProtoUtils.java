/*
 * Converts the ground station's device commands into the app's model objects: whole missions,
 * joystick inputs, click-and-go targets, calibration figures, home points and camera attitudes.
 * Every reader goes through findValue, which scans the command's parameter list for the argument's
 * id. getDouble then widens whatever numeric or boolean value it finds into a Double. On top of
 * that, optional arguments fall back to a default or to null, and getRequiredDouble fails the
 * whole conversion. unpackMission reads the mission-wide attributes first, then passes each
 * sub-command to toMissionItem, which picks the item class by command id and places spatial items
 * through setPosition.
 */
package com.dalrevo.android.connector.proto;

import android.content.Context;

import com.dalrevo.android.connector.R;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.dto.Joystick;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.mission.HomeLocation;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesDistance;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraTrigger;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.LidarRecordingControl;
import com.dalrevo.android.model.mission.items.command.Panorama;
import com.dalrevo.android.model.mission.items.command.Takeoff;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.command.Yaw;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.mission.items.spatial.Land;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;
import com.dalrevo.android.model.mission.items.spatial.SplineWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StopAndTurnWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import timber.log.Timber;

/**
 * Reads the station's commands into model objects. Parameters are found by their argument id;
 * latitudes, longitudes and headings come in radians and leave in degrees; a coordinate's altitude
 * is taken above the command's altitude origin (0 when it has none), while altitudeAmsl keeps the
 * station's value. A parameter that a command cannot do without makes it fail with a
 * VsmException.
 */
public final class FromProtoUtils {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private FromProtoUtils() {
    }

    /**
     * The mission of a MISSION_UPLOAD command, one mission item per sub-command in their order;
     * null when the command has no sub-commands.
     */
    public static Mission unpackMission(VsmMessagesProto.Device_command command) throws VsmException {
        // This check runs before any parameter is read, so a command that has parameters but no
        // items still gives null rather than an empty mission.
        if (command.getSubCommandsCount() == 0) {
            return null;
        }
        final Mission mission = new Mission();
        // routeName stays null when the name is absent or not sent as a string, and altitudeOrigin
        // stays null when the origin is absent.
        mission.routeName = getString(command, Commands.MISSION_UPLOAD_NAME);
        mission.altitudeOrigin = getDouble(command, Commands.MISSION_UPLOAD_ALTITUDE_ORIGIN);

        // Each failsafe code replaces the action already in missionAttributes only when the
        // station sends one; an absent code leaves the existing value untouched.
        final EmergencyActionType rcLostAction = getFailsafeAction(command, Commands.MISSION_UPLOAD_RC_LOSS_ACTION);
        if (rcLostAction != null) {
            mission.missionAttributes.rcLostAction = rcLostAction;
        }
        final EmergencyActionType gpsLostAction = getFailsafeAction(command, Commands.MISSION_UPLOAD_GPS_LOSS_ACTION);
        if (gpsLostAction != null) {
            mission.missionAttributes.gpsLostAction = gpsLostAction;
        }
        final EmergencyActionType lowBatteryAction = getFailsafeAction(command, Commands.MISSION_UPLOAD_LOW_BATTERY_ACTION);
        if (lowBatteryAction != null) {
            mission.missionAttributes.lowBatteryAction = lowBatteryAction;
        }
        // Without a safe altitude the vehicle's own return altitude is kept.
        final Double safeAltitude = getDouble(command, Commands.MISSION_UPLOAD_SAFE_ALTITUDE);
        if (safeAltitude != null) {
            mission.missionAttributes.returnAltitudeAmsl = safeAltitude;
        } else {
            mission.missionAttributes.doNotModifyRTH = true;
        }

        // With no origin, every item's coordinate altitude equals its altitudeAmsl; with origin
        // 120 and an item at 150 AMSL, the coordinate altitude is 30.
        final double altitudeOrigin = mission.altitudeOrigin != null ? mission.altitudeOrigin : 0;
        for (int i = 0; i < command.getSubCommandsCount(); i++) {
            final MissionItem item = toMissionItem(command.getSubCommands(i), altitudeOrigin);
            // The index records the item's position in the source sub-command list. The first
            // unsupported or incomplete sub-command throws out of the loop, so no partial mission
            // is returned.
            item.setIndexInSrcCmd(i);
            mission.addMissionItem(item);
        }
        return mission;
    }

    /**
     * Pitch, roll and yaw come from the vehicle control arguments, and any axis left out reads 0.
     */
    public static Joystick transformVehicleControlToJoystick(VsmMessagesProto.Device_command command) {
        // The throttle travels in the zoom slot.
        return toJoystick(command, Commands.DIRECT_VEHICLE_CONTROL_PITCH, Commands.DIRECT_VEHICLE_CONTROL_ROLL,
                Commands.DIRECT_VEHICLE_CONTROL_YAW, Commands.DIRECT_VEHICLE_CONTROL_THROTTLE);
    }

    public static Joystick transformPayloadControlToJoystick(VsmMessagesProto.Device_command command) {
        return toJoystick(command, Commands.DIRECT_PAYLOAD_CONTROL_PITCH, Commands.DIRECT_PAYLOAD_CONTROL_ROLL,
                Commands.DIRECT_PAYLOAD_CONTROL_YAW, Commands.DIRECT_PAYLOAD_CONTROL_ZOOM);
    }

    /**
     * A missing axis becomes 0, so a partial command centres that axis instead of failing. Values
     * pass through with no unit conversion.
     */
    private static Joystick toJoystick(VsmMessagesProto.Device_command command, CommandArgKey pitch, CommandArgKey roll,
                                       CommandArgKey yaw, CommandArgKey zoom) {
        final Joystick joystick = new Joystick();
        joystick.pitch = getDouble(command, pitch, 0);
        joystick.roll = getDouble(command, roll, 0);
        joystick.yaw = getDouble(command, yaw, 0);
        joystick.zoom = getDouble(command, zoom, 0);
        return joystick;
    }

    /**
     * The target of a WAYPOINT command; the heading stays null when the station sends none.
     */
    public static ClickAndGoTarget transToClickAndGoTarget(VsmMessagesProto.Device_command command) throws VsmException {
        // Altitude, latitude and longitude are required, while the origin is optional; with 200
        // AMSL and origin 50, the coordinate altitude is 150 and 200 is kept as altitudeAmsl.
        final double altitudeAmsl = getRequiredDouble(command, Commands.WAYPOINT_ALTITUDE_AMSL);
        final double altitudeOrigin = getDouble(command, Commands.WAYPOINT_ALTITUDE_ORIGIN, 0);
        final LatLongAlt coordinate = new LatLongAlt(
                Math.toDegrees(getRequiredDouble(command, Commands.WAYPOINT_LATITUDE)),
                Math.toDegrees(getRequiredDouble(command, Commands.WAYPOINT_LONGITUDE)),
                altitudeAmsl - altitudeOrigin);
        // Heading is read as a nullable value so that "no heading" stays distinct from a heading
        // of 0.
        final Double heading = getDouble(command, Commands.WAYPOINT_HEADING);
        // A missing ground speed becomes 0.
        return new ClickAndGoTarget(coordinate, altitudeAmsl,
                getDouble(command, Commands.WAYPOINT_GROUND_SPEED, 0),
                heading == null ? null : Math.toDegrees(heading));
    }

    /**
     * The figure of a FIGURE command; its type is the index of the figure in the list the vehicle
     * registered.
     */
    public static CalibrationFigure transToCalibrationFigure(VsmMessagesProto.Device_command command, Context context) throws VsmException {
        // The double is truncated toward zero, so 2.7 selects index 2. The index follows the
        // declaration order of Figure.
        final int typeIndex = (int) getRequiredDouble(command, Commands.FIGURE_TYPE);
        final Figure[] figures = Figure.values();
        if (typeIndex < 0 || typeIndex >= figures.length) {
            // This throws IllegalArgumentException, not VsmException, with a localized message. It
            // is raised before the required position arguments are read.
            throw new IllegalArgumentException(context.getString(R.string.connector_figure_type_unknown, typeIndex));
        }
        final double altitudeAmsl = getRequiredDouble(command, Commands.FIGURE_ALTITUDE_AMSL);
        final double altitudeOrigin = getDouble(command, Commands.FIGURE_ALTITUDE_ORIGIN, 0);
        final LatLongAlt center = new LatLongAlt(
                Math.toDegrees(getRequiredDouble(command, Commands.FIGURE_LATITUDE)),
                Math.toDegrees(getRequiredDouble(command, Commands.FIGURE_LONGITUDE)),
                altitudeAmsl - altitudeOrigin);
        // Width, height, passes and ground speed default to 0, and passes is truncated to an int.
        // The direction angle is converted from radians and is 0 when absent.
        return new CalibrationFigure(figures[typeIndex], center, altitudeAmsl,
                getDouble(command, Commands.FIGURE_WIDTH, 0),
                getDouble(command, Commands.FIGURE_HEIGHT, 0),
                Math.toDegrees(getDouble(command, Commands.FIGURE_DIRECTION_ANGLE, 0)),
                (int) getDouble(command, Commands.FIGURE_PASSES, 0),
                getDouble(command, Commands.FIGURE_GROUND_SPEED, 0));
    }

    /**
     * The home point of a MISSION_SET_HOME command; it carries no altitude.
     */
    public static HomeLocation getHomeCoords(VsmMessagesProto.Device_command command) throws VsmException {
        // Both coordinates are required and converted to degrees. No altitude argument is read.
        return new HomeLocation(
                Math.toDegrees(getRequiredDouble(command, Commands.MISSION_SET_HOME_LATITUDE)),
                Math.toDegrees(getRequiredDouble(command, Commands.MISSION_SET_HOME_LONGITUDE)),
                null);
    }

    /**
     * Gimbal angles (radians on the wire, degrees here) and zoom of a MISSION_PAYLOAD_CONTROL
     * command; each one the station leaves out stays null.
     */
    public static CameraAttitude transformToCameraAttitude(VsmMessagesProto.Device_command command) {
        // The zoom is rounded to the nearest whole number, so 2.5 gives 3 and 2.4 gives 2.
        // Math.round returns a long here, which is then cast to int.
        final Double zoom = getDouble(command, Commands.MISSION_PAYLOAD_CONTROL_ZOOM);
        return new CameraAttitude(
                getDegrees(command, Commands.MISSION_PAYLOAD_CONTROL_PITCH),
                getDegrees(command, Commands.MISSION_PAYLOAD_CONTROL_ROLL),
                getDegrees(command, Commands.MISSION_PAYLOAD_CONTROL_YAW),
                zoom == null ? null : (int) Math.round(zoom));
    }

    /**
     * Like getDouble, but converts radians to degrees while keeping an absent value as null.
     */
    private static Double getDegrees(VsmMessagesProto.Device_command command, CommandArgKey arg) {
        final Double radians = getDouble(command, arg);
        return radians == null ? null : Math.toDegrees(radians);
    }

    /**
     * The command id is compared with each known command in turn, and the first match decides the
     * item type. Ids that match none are logged and rejected with a VsmException, which aborts
     * unpackMission.
     */
    private static MissionItem toMissionItem(VsmMessagesProto.Device_command cmd, double altitudeOrigin) throws VsmException {
        final int id = cmd.getCommandId();
        if (id == Commands.MISSION_MOVE.id) {
            final Double turnType = getDouble(cmd, Commands.MISSION_MOVE_TURN_TYPE);
            final BaseSpatialItem waypoint;
            // An absent turn type or stop-and-turn gives a StopAndTurnWaypoint, and spline gives a
            // SplineWaypoint. Any other value, after truncation by intValue, gives a
            // StraightWaypoint whose corner radius defaults to 0.
            if (turnType == null || turnType.intValue() == VsmDefinitionsProto.Turn_type.TURN_TYPE_STOP_AND_TURN_VALUE) {
                waypoint = new StopAndTurnWaypoint();
            } else if (turnType.intValue() == VsmDefinitionsProto.Turn_type.TURN_TYPE_SPLINE_VALUE) {
                waypoint = new SplineWaypoint();
            } else {
                final StraightWaypoint straightWaypoint = new StraightWaypoint();
                straightWaypoint.setCornerRadius(getDouble(cmd, Commands.MISSION_MOVE_CORNER_RADIUS, 0));
                waypoint = straightWaypoint;
            }
            return setPosition(waypoint, cmd, Commands.MISSION_MOVE_LATITUDE, Commands.MISSION_MOVE_LONGITUDE,
                    Commands.MISSION_MOVE_ALTITUDE_AMSL, Commands.MISSION_MOVE_GROUND_ELEVATION, altitudeOrigin);
        } else if (id == Commands.MISSION_LAND.id) {
            return setPosition(new Land(), cmd, Commands.MISSION_LAND_LATITUDE, Commands.MISSION_LAND_LONGITUDE,
                    Commands.MISSION_LAND_ALTITUDE_AMSL, Commands.MISSION_LAND_GROUND_ELEVATION, altitudeOrigin);
        } else if (id == Commands.MISSION_SET_POI.id) {
            // The active flag defaults to 1, so an absent flag or any non-zero value gives
            // LOCATION, and only 0 gives NONE.
            final PointOfInterest poi = new PointOfInterest(new LatLongAlt(0, 0, 0),
                    getDouble(cmd, Commands.MISSION_SET_POI_ACTIVE, 1) != 0
                            ? PointOfInterest.RegionOfInterestType.LOCATION : PointOfInterest.RegionOfInterestType.NONE);
            // No ground elevation key is passed, so setPosition leaves the point's groundElevation
            // as constructed.
            return setPosition(poi, cmd, Commands.MISSION_SET_POI_LATITUDE, Commands.MISSION_SET_POI_LONGITUDE,
                    Commands.MISSION_SET_POI_ALTITUDE_AMSL, null, altitudeOrigin);
        } else if (id == Commands.MISSION_TAKEOFF.id) {
            // A takeoff item reads no arguments from the command.
            return new Takeoff();
        } else if (id == Commands.MISSION_SET_SPEED.id) {
            return new ChangeSpeed(getRequiredDouble(cmd, Commands.MISSION_SET_SPEED_GROUND_SPEED));
        } else if (id == Commands.MISSION_WAIT.id) {
            // Seconds in the command, milliseconds in the mission.
            return new Wait((int) Math.round(getRequiredDouble(cmd, Commands.MISSION_WAIT_TIME) * 1000));
        } else if (id == Commands.MISSION_SET_HEADING.id) {
            // The heading is required and converted from radians to degrees.
            return new Yaw(Math.toDegrees(getRequiredDouble(cmd, Commands.MISSION_SET_HEADING_HEADING)));
        } else if (id == Commands.MISSION_PANORAMA.id) {
            // The mode defaults to 0 before mapping and the angle is required; both the angle and
            // the step, which is 0 when absent, are converted to degrees.
            return new Panorama(
                    Transformations.fromProtoPanoramaModeType((int) getDouble(cmd, Commands.MISSION_PANORAMA_MODE, 0)),
                    Math.toDegrees(getRequiredDouble(cmd, Commands.MISSION_PANORAMA_ANGLE)),
                    Math.toDegrees(getDouble(cmd, Commands.MISSION_PANORAMA_STEP, 0)));
        } else if (id == Commands.MISSION_CAMERA_TRIGGER.id) {
            // The trigger state is required and truncated to an int before it is mapped.
            return new CameraTrigger(Transformations.fromProtoCameraTriggerState(
                    (int) getRequiredDouble(cmd, Commands.MISSION_CAMERA_TRIGGER_TRIGGER_STATE)));
        } else if (id == Commands.MISSION_CAMERA_SERIES_BY_TIME.id) {
            // Seconds in the command, milliseconds in the mission.
            return new CameraSeriesTime(
                    (int) getDouble(cmd, Commands.MISSION_CAMERA_SERIES_BY_TIME_COUNT, 0),
                    (int) Math.round(getRequiredDouble(cmd, Commands.MISSION_CAMERA_SERIES_BY_TIME_PERIOD) * 1000),
                    (int) Math.round(getDouble(cmd, Commands.MISSION_CAMERA_SERIES_BY_TIME_DELAY, 0) * 1000));
        } else if (id == Commands.MISSION_CAMERA_SERIES_BY_DISTANCE.id) {
            // The distance is required, and the count defaults to 0.
            return new CameraSeriesDistance(
                    getRequiredDouble(cmd, Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_DISTANCE),
                    (int) getDouble(cmd, Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_COUNT, 0));
        } else if (id == Commands.MISSION_PAYLOAD_CONTROL.id) {
            // Every field here is optional, so this branch never throws.
            return transformToCameraAttitude(cmd);
        } else if (id == Commands.RECORDING_CONTROL.id) {
            // The recording action is required and is truncated to an int before RecordingState
            // maps it.
            final LidarRecordingControl recordingControl = new LidarRecordingControl();
            recordingControl.setTargetState(Transformations.RecordingState.fromInteger(
                    (int) getRequiredDouble(cmd, Commands.RECORDING_CONTROL_ACTION)));
            return recordingControl;
        }
        Timber.w("Mission item command #%d is not supported.", id);
        // The resource message receives the command id as its argument.
        throw new VsmException(R.string.connector_mission_item_unsupported, id);
    }

    /**
     * Fills a spatial item in place and returns the same item. Example: AMSL 150, origin 100,
     * latitude 0.5 rad gives a coordinate near 28.648° with altitude 50.
     */
    private static BaseSpatialItem setPosition(BaseSpatialItem item, VsmMessagesProto.Device_command cmd,
                                               CommandArgKey latitude, CommandArgKey longitude,
                                               CommandArgKey altitudeAmsl, CommandArgKey groundElevation,
                                               double altitudeOrigin) throws VsmException {
        // altitudeAmsl is set first because the coordinate altitude is derived from it. A later
        // missing latitude or longitude still throws, leaving the item partly filled.
        item.altitudeAmsl = getRequiredDouble(cmd, altitudeAmsl);
        if (groundElevation != null) {
            // Ground elevation is written only for items that have the argument, and defaults to
            // 0.
            item.groundElevation = getDouble(cmd, groundElevation, 0);
        }
        item.setCoordinate(new LatLongAlt(
                Math.toDegrees(getRequiredDouble(cmd, latitude)),
                Math.toDegrees(getRequiredDouble(cmd, longitude)),
                item.altitudeAmsl - altitudeOrigin));
        return item;
    }

    /**
     * The code is truncated by intValue before mapping, and an absent code gives null so that the
     * caller keeps its default.
     */
    private static EmergencyActionType getFailsafeAction(VsmMessagesProto.Device_command command, CommandArgKey arg) {
        final Double code = getDouble(command, arg);
        return code == null ? null : Transformations.fromProtoFailsafeAction(code.intValue());
    }

    /**
     * This is a linear scan in which the first field with a matching id wins and later duplicates
     * are ignored. It returns null when no field matches.
     */
    private static VsmMessagesProto.Field_value findValue(VsmMessagesProto.Device_command command, CommandArgKey arg) {
        for (VsmMessagesProto.Parameter_field parameter : command.getParametersList()) {
            if (parameter.getFieldId() == arg.id) {
                return parameter.getValue();
            }
        }
        return null;
    }

    /**
     * The numeric value of the argument, or null when it is absent or has no value.
     */
    private static Double getDouble(VsmMessagesProto.Device_command command, CommandArgKey arg) {
        // The value kinds are checked in a fixed order: double, then float, then int, then bool as
        // 1 or 0. A value holding only a string also gives null.
        final VsmMessagesProto.Field_value value = findValue(command, arg);
        if (value == null) {
            return null;
        } else if (value.hasDoubleValue()) {
            return value.getDoubleValue();
        } else if (value.hasFloatValue()) {
            return (double) value.getFloatValue();
        } else if (value.hasIntValue()) {
            return (double) value.getIntValue();
        } else if (value.hasBoolValue()) {
            return value.getBoolValue() ? 1.0 : 0.0;
        }
        return null;
    }

    /**
     * Absent and non-numeric values both yield defaultValue.
     */
    private static double getDouble(VsmMessagesProto.Device_command command, CommandArgKey arg, double defaultValue) {
        final Double value = getDouble(command, arg);
        return value != null ? value : defaultValue;
    }

    private static double getRequiredDouble(VsmMessagesProto.Device_command command, CommandArgKey arg) throws VsmException {
        final Double value = getDouble(command, arg);
        if (value == null) {
            // The message carries the argument's key and the command id, so the failing parameter
            // can be identified.
            throw new VsmException(R.string.connector_command_parameter_missing, arg.key, command.getCommandId());
        }
        return value;
    }

    /**
     * Only a value holding a string counts; a numeric value under this id gives null.
     */
    private static String getString(VsmMessagesProto.Device_command command, CommandArgKey arg) {
        final VsmMessagesProto.Field_value value = findValue(command, arg);
        return value != null && value.hasStringValue() ? value.getStringValue() : null;
    }
}
