/*
 * Checks that FromProtoUtils turns device commands into missions, guided targets, figures,
 * joysticks, camera attitudes and home coordinates, with radians read as degrees and altitudes
 * taken above the origin. The two helpers build a command from its key and add a double-valued
 * parameter. Each test builds commands with them, adds sub-commands where a mission is needed, and
 * asserts on the converted fields. Robolectric supplies the application Context that the figure
 * conversion takes.
 */
package com.dalrevo.android.connector.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.dto.Joystick;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.Panorama;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.command.Yaw;
import com.dalrevo.android.model.mission.items.spatial.SplineWaypoint;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FromProtoUtilsTest {
    /**
     * Application context from Robolectric, passed to transToCalibrationFigure.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Device_command.Builder command(CommandKey key) {
        return Device_command.newBuilder().setCommandId(key.id);
    }

    /**
     * Appends one double parameter and returns the same builder, so calls can be chained or used
     * as plain statements.
     */
    private static Device_command.Builder put(Device_command.Builder builder, CommandArgKey arg, double value) {
        return builder.addParameters(Parameter_field.newBuilder().setFieldId(arg.id)
                .setValue(Field_value.newBuilder().setDoubleValue(value)));
    }

    @Test
    public void missionUploadGivesTheMissionItemsInOrder() throws Exception {
        // Mission-level parameters sit on the upload command, while the items follow as
        // sub-commands in order.
        final Device_command.Builder upload = put(command(Commands.MISSION_UPLOAD), Commands.MISSION_UPLOAD_ALTITUDE_ORIGIN, 100)
                .addParameters(Parameter_field.newBuilder().setFieldId(Commands.MISSION_UPLOAD_NAME.id)
                        .setValue(Field_value.newBuilder().setStringValue("route")))
                .addParameters(Parameter_field.newBuilder().setFieldId(Commands.MISSION_UPLOAD_RC_LOSS_ACTION.id)
                        .setValue(Field_value.newBuilder().setIntValue(1)));
        final Device_command.Builder move = command(Commands.MISSION_MOVE);
        // Coordinates are sent in radians; the test expects the same degrees back.
        put(move, Commands.MISSION_MOVE_LATITUDE, Math.toRadians(56.9));
        put(move, Commands.MISSION_MOVE_LONGITUDE, Math.toRadians(24.1));
        put(move, Commands.MISSION_MOVE_ALTITUDE_AMSL, 150);
        put(move, Commands.MISSION_MOVE_TURN_TYPE, 2);
        // Four items in this order: speed, move, wait, heading; the asserts below read them back
        // by index.
        upload.addSubCommands(put(command(Commands.MISSION_SET_SPEED), Commands.MISSION_SET_SPEED_GROUND_SPEED, 5))
                .addSubCommands(move)
                .addSubCommands(put(command(Commands.MISSION_WAIT), Commands.MISSION_WAIT_TIME, 2.5))
                .addSubCommands(put(command(Commands.MISSION_SET_HEADING), Commands.MISSION_SET_HEADING_HEADING, Math.PI / 2));

        final Mission mission = FromProtoUtils.unpackMission(upload.build());

        assertEquals("route", mission.routeName);
        // RC loss action 1 is expected to read as LAND, with doNotModifyRTH set.
        assertEquals(EmergencyActionType.LAND, mission.missionAttributes.rcLostAction);
        assertTrue(mission.missionAttributes.doNotModifyRTH);
        assertEquals(5, ((ChangeSpeed) mission.getMissionItem(0)).getSpeed(), 1e-9);
        final SplineWaypoint waypoint = (SplineWaypoint) mission.getMissionItem(1);
        assertEquals(56.9, waypoint.getLat(), 1e-9);
        assertEquals(24.1, waypoint.getLon(), 1e-9);
        // The relative altitude is AMSL minus origin, 150 - 100 = 50, while the AMSL value is kept
        // as sent.
        assertEquals(50, waypoint.getAlt(), 1e-9);
        assertEquals(150, waypoint.altitudeAmsl, 1e-9);
        // The move is the second sub-command, so its index in the source command is 1.
        assertEquals(Integer.valueOf(1), waypoint.getIndexInSrcCmd());
        // A wait of 2.5 is expected as 2500.
        assertEquals(2500, ((Wait) mission.getMissionItem(2)).getTime());
        // A heading of π/2 is expected as 90 degrees.
        assertEquals(90, ((Yaw) mission.getMissionItem(3)).getAngle(), 1e-9);
    }

    @Test
    public void uploadWithoutItemsGivesNoMissionAndAnUnknownItemIsRefused() throws Exception {
        // An upload with no sub-commands gives null, which toRoute in the controller reports as an
        // empty route.
        assertNull(FromProtoUtils.unpackMission(command(Commands.MISSION_UPLOAD).build()));
        final Device_command upload = command(Commands.MISSION_UPLOAD).addSubCommands(command(Commands.JOYSTICK)).build();
        // A joystick command is not a mission item, so unpacking the upload must throw
        // VsmException.
        assertThrows(VsmException.class, () -> FromProtoUtils.unpackMission(upload));
    }

    @Test
    public void guidedTargetsAreReadInDegreesAboveTheOrigin() throws Exception {
        final Device_command.Builder waypoint = command(Commands.WAYPOINT);
        put(waypoint, Commands.WAYPOINT_LATITUDE, Math.toRadians(10));
        put(waypoint, Commands.WAYPOINT_LONGITUDE, Math.toRadians(20));
        put(waypoint, Commands.WAYPOINT_ALTITUDE_AMSL, 130);
        put(waypoint, Commands.WAYPOINT_ALTITUDE_ORIGIN, 100);
        put(waypoint, Commands.WAYPOINT_GROUND_SPEED, 7);
        final ClickAndGoTarget target = FromProtoUtils.transToClickAndGoTarget(waypoint.build());
        assertEquals(10, target.coordinate.getLatitude(), 1e-9);
        // Altitude above the origin: 130 - 100 = 30.
        assertEquals(30, target.coordinate.getAltitude(), 1e-9);
        assertEquals(7, target.speed, 1e-9);
        // With no heading parameter the heading stays null rather than zero.
        assertNull(target.heading);

        final Device_command.Builder figure = command(Commands.FIGURE);
        put(figure, Commands.FIGURE_LATITUDE, Math.toRadians(10));
        put(figure, Commands.FIGURE_LONGITUDE, Math.toRadians(20));
        put(figure, Commands.FIGURE_ALTITUDE_AMSL, 130);
        put(figure, Commands.FIGURE_DIRECTION_ANGLE, Math.PI);
        // The builder is copied before the type is set, so the two figures differ only in type, 7
        // here and 2 below.
        final Device_command.Builder unknownFigure = put(figure.clone(), Commands.FIGURE_TYPE, 7);
        put(figure, Commands.FIGURE_TYPE, 2);
        final CalibrationFigure calibrationFigure = FromProtoUtils.transToCalibrationFigure(figure.build(), context);
        // Type 2 is expected to read as U, and a direction of π as a heading of 180 degrees.
        assertEquals(Figure.U, calibrationFigure.getType());
        assertEquals(180, calibrationFigure.getHeading(), 1e-9);

        // The unknown type fails with IllegalArgumentException, not with VsmException.
        assertThrows(IllegalArgumentException.class, () -> FromProtoUtils.transToCalibrationFigure(unknownFigure.build(), context));
    }

    @Test
    public void panoramaStepIsReadInDegreesLikeItsAngle() throws Exception {
        final Device_command.Builder panorama = command(Commands.MISSION_PANORAMA);
        // Both the full angle and the step are sent in radians, and the step must be converted
        // just like the angle.
        put(panorama, Commands.MISSION_PANORAMA_ANGLE, Math.toRadians(360));
        put(panorama, Commands.MISSION_PANORAMA_STEP, Math.toRadians(45));
        final Device_command upload = command(Commands.MISSION_UPLOAD).addSubCommands(panorama).build();

        final Panorama item = (Panorama) FromProtoUtils.unpackMission(upload).getMissionItem(0);

        assertEquals(360, item.getAngle(), 1e-9);
        assertEquals(45, item.getStepAngle(), 1e-9);
    }

    @Test
    public void controlCommandsFillJoystickHomeAndAttitude() throws Exception {
        final Device_command.Builder control = command(Commands.DIRECT_VEHICLE_CONTROL);
        put(control, Commands.DIRECT_VEHICLE_CONTROL_PITCH, 0.5);
        // Throttle is expected in the joystick's zoom field, and roll, never set, reads as 0.
        put(control, Commands.DIRECT_VEHICLE_CONTROL_THROTTLE, -0.25);
        final Joystick joystick = FromProtoUtils.transformVehicleControlToJoystick(control.build());
        assertEquals(0.5, joystick.pitch, 1e-9);
        assertEquals(0, joystick.roll, 1e-9);
        assertEquals(-0.25, joystick.zoom, 1e-9);

        final Joystick payload = FromProtoUtils.transformPayloadControlToJoystick(
                put(command(Commands.DIRECT_PAYLOAD_CONTROL), Commands.DIRECT_PAYLOAD_CONTROL_ZOOM, 1).build());
        assertEquals(1, payload.zoom, 1e-9);

        final Device_command.Builder attitude = put(command(Commands.MISSION_PAYLOAD_CONTROL), Commands.MISSION_PAYLOAD_CONTROL_PITCH, Math.toRadians(-45));
        put(attitude, Commands.MISSION_PAYLOAD_CONTROL_ZOOM, 2);
        final CameraAttitude cameraAttitude = FromProtoUtils.transformToCameraAttitude(attitude.build());
        assertEquals(-45, cameraAttitude.getPitch(), 1e-9);
        // Without a yaw parameter yaw is unavailable, and a zoom of 2 comes through as the integer
        // 2.
        assertTrue(!cameraAttitude.isYawAvailable());
        assertEquals(2, cameraAttitude.getZoom());

        final Device_command.Builder home = put(command(Commands.MISSION_SET_HOME), Commands.MISSION_SET_HOME_LATITUDE, Math.toRadians(-33));
        // Latitude alone is not enough: a home without longitude must throw VsmException.
        assertThrows(VsmException.class, () -> FromProtoUtils.getHomeCoords(home.build()));
        put(home, Commands.MISSION_SET_HOME_LONGITUDE, Math.toRadians(151));
        assertEquals(151, FromProtoUtils.getHomeCoords(home.build()).longitude, 1e-9);
    }
}
