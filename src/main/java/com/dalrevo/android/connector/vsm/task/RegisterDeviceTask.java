/*
 * Builds the VSM registration request for one vehicle, sends it, and blocks until the server
 * answers or 30 seconds pass. registerDevice checks its arguments and builds a Vsm_message whose
 * Register_device payload describes the device and its subsystems. These are the flight
 * controller, an optional lidar, camera, gimbal, GPR and any custom registrators, each with its
 * telemetry fields and commands. sendMessage resets the shared fields, subscribes this object as
 * both listener and selector, sends asynchronously and then waits on this object's monitor. select
 * admits only the reply whose message and device ids match the request, and messageReceived or
 * cancelled record the outcome and wake the waiter. A cancelled, timed-out, interrupted or non-OK
 * reply ends in a RuntimeException.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.dto.WaypointTurnType;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Telemetry;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.TelemetryField;
import com.dalrevo.android.connector.proto.ToProtoUtils;
import com.dalrevo.android.connector.proto.Transformations;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.domain.LidarService;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageListener;
import com.dalrevo.messaging.api.MessageSelector;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import timber.log.Timber;

import static com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Field_semantic.*;

/**
 * Acts as its own MessageSelector and MessageListener, so one instance both filters and consumes
 * the reply to the request it sent. Per-request state lives in fields, so each instance handles
 * one registration at a time.
 */
public class RegisterDeviceTask implements MessageListener, MessageSelector {

    /**
     * Lock held for a whole sendMessage call, so a second registration through the same instance
     * waits until the first one has received its reply, timed out or failed.
     */
    private final Object messageSendSynchonized = new Object();

    /**
     * Upper bound on the wait for the server's reply: 30 * 1000 = 30,000 ms.
     */
    private static final long AWAIT_RESPONSE_TIMEOUT_MS = 30 * 1000;

    /**
     * Message id of the request in flight, copied from the outgoing message so select can match
     * the reply against it.
     */
    private int awaitedMessageId;

    /**
     * Device id of the request in flight, which is the vehicle session id, paired with
     * awaitedMessageId in select.
     */
    private int awaitedDeviceId;

    /**
     * Set to true by messageReceived, cancelled or an interrupt, and it ends the wait loop in
     * sendMessage. It is reset to false before each send.
     */
    private boolean awaitIsOver = false;

    /**
     * Outcome of the latest request. It is reset to false before sending and set to true only when
     * the reply carries STATUS_OK, so any other ending leaves it false and makes sendMessage
     * throw.
     */
    private boolean isRegistered = false;

    /**
     * Lookup table from command id to command name, read by getRegisteredCommandName.
     */
    private final Map<Integer, String> registeredCommands = new HashMap<>();

    /**
     * Extra subsystems that are added to every registration built by this instance. The HashSet
     * keeps equal registrators once and gives no fixed iteration order.
     */
    private final Set<ICustomSubsystemRegistrator> subsystemRegistrators = new HashSet<>();

    /**
     * The set is read only while a registration message is being built, so a registrator added
     * after registerDevice has returned affects only later registrations.
     */
    public void addSubsystemRegistrator(ICustomSubsystemRegistrator registrator) {
        subsystemRegistrators.add(registrator);
    }

    /**
     * Removal takes effect for registrations built after this call. A message that was already
     * sent keeps the subsystem.
     */
    public void removeSubsystemRegistrator(ICustomSubsystemRegistrator registrator) {
        subsystemRegistrators.remove(registrator);
    }

    /**
     * Returns null for any id that has no entry in registeredCommands.
     */
    public String getRegisteredCommandName(int commandId) {
        return registeredCommands.get(commandId);
    }

    /**
     * Registers the device on the VSM.
     *
     * @param session connection session with the vsm
     * @param vm      VehicleModel to register
     */
    public void registerDevice(MessageSessionWrapper session, VehicleModel vm) throws VsmException {

        // Both checks run before any message id is taken from the session, so invalid input does
        // not use up an id.
        if (session == null) throw new IllegalArgumentException("The 'session' parameter must not be null.");
        if (vm == null) throw new IllegalArgumentException("The 'vm' parameter must not be null.");

        // This check only logs a warning and registration goes ahead anyway. The log prints the
        // session's peer id, not the vehicle session id that was checked.
        if (session.isVehicleWithIdRegistered(vm.droneInfo.vehicleSessionId))
            Timber.w("Some device already registered for this session (PearId='%d'). "
                    + "It is supposed to be unregistered before registerDevice is calld for the session.", session.peerInfo.peerId);

        // The message id comes from session.nextMessageId(), so each request carries a fresh id
        // that select can tell apart from the replies to earlier requests.
        VsmMessagesProto.Vsm_message message = createMessage(session, vm);

        // Blocks the calling thread for up to 30 seconds and throws if the server does not confirm
        // the registration.
        sendMessage(session, message);
    }

    /**
     * Compares the incoming ids with the values that sendMessage stored before sending, and the
     * int fields are widened to long for the comparison. For example, with a request of message id
     * 17 for device 5, a reply carrying 17 and 5 is selected, while 17 with device 6 or 18 with
     * device 5 is ignored.
     */
    @Override
    public boolean select(Object message) {
        // Ensure that we listen only to the particular message type coming from the particular endpoint.

        if (!(message instanceof VsmMessagesProto.Vsm_message)) return false;

        VsmMessagesProto.Vsm_message vsmMessage = (VsmMessagesProto.Vsm_message) message;

        long messageId = vsmMessage.getMessageId();

        long deviceId = vsmMessage.getDeviceId();

        return messageId == awaitedMessageId && deviceId == awaitedDeviceId;
    }

    @Override
    public void messageReceived(MessageEvent event) {
        // The cast relies on select having admitted only Vsm_message instances for this listener.
        VsmMessagesProto.Vsm_message message = (VsmMessagesProto.Vsm_message) event.getMessage();

        // Takes the same monitor as the wait loop in sendMessage, so the flag update and notify
        // cannot fall between the waiter's check of awaitIsOver and its call to wait.
        synchronized (this) {
            awaitIsOver = true;

            if (message.getDeviceResponse() != null) { // The server is supposed to return 'DeviceResponse' message.
                // Any status code other than STATUS_OK leaves isRegistered false, and after the
                // wait ends sendMessage turns that into a RuntimeException.
                isRegistered = message.getDeviceResponse().getCode() == VsmDefinitionsProto.Status_code.STATUS_OK;
            }

            // Wakes the thread waiting in sendMessage. That thread holds messageSendSynchonized,
            // so no other sender from this instance can be waiting on this monitor at the same
            // time.
            notify();
        }
    }

    /**
     * Called when the subscription is cancelled. It ends the wait without touching isRegistered,
     * which stays false from the reset, so the pending sendMessage throws.
     */
    @Override
    public void cancelled() {
        synchronized (this) {
            awaitIsOver = true;

            notify();
        }
    }

    /**
     * Packs the Register_device payload into a Vsm_message addressed by the vehicle session id.
     * Response-required is set so that the server replies, because sendMessage depends on that
     * reply.
     */
    private VsmMessagesProto.Vsm_message createMessage(MessageSessionWrapper session, VehicleModel vm) {
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setMessageId(session.nextMessageId())
                .setDeviceId(vm.droneInfo.vehicleSessionId)
                .setRegisterDevice(buildRegisterVehicle(session.peerInfo, vm))
                .setResponseRequired(true)
                .build();
    }

    /**
     * Sends the request and blocks until the reply arrives, the subscription is cancelled, the
     * thread is interrupted or 30 seconds pass. The steps run in a fixed order: record the ids,
     * reset the flags, subscribe, send, wait, unsubscribe, check the result. Subscribing before
     * sending means a quick reply cannot arrive before the listener exists.
     */
    private void sendMessage(MessageSessionWrapper session, VsmMessagesProto.Vsm_message vsmMessage) throws VsmException {
        synchronized (messageSendSynchonized) {
            // These ids must be stored before addListener, because select reads them for every
            // message delivered after the subscription.
            awaitedMessageId = vsmMessage.getMessageId();

            awaitedDeviceId = vsmMessage.getDeviceId();

            @SuppressWarnings("unused")
            boolean responseRequired = vsmMessage.hasResponseRequired() && vsmMessage.getResponseRequired();

            // Both flags are reset here so that the outcome of an earlier request through this
            // instance cannot end this wait early or count as success.
            awaitIsOver = false;

            isRegistered = false;

            // Subscribe to the server's response.
            session.messageSession.addListener(this, this);

            // Sending the message to the server. And awaiting for the response or timeout.
            Future<Void> sendFuture = session.messageSession.sendAsync(vsmMessage);

            try {
                // Waits for the asynchronous send to complete before the response wait starts. A
                // failed send simply leads into the timed wait below.
                sendFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                // Sending errors are ignored; the response wait below decides the outcome.
            }

            synchronized (this) {
                // The deadline is fixed once, so spurious wakeups do not extend the total wait.
                // For example, a start at t=1,000 gives a deadline of 31,000, and a wakeup at
                // 11,000 waits only the remaining 20,000 ms.
                long beginAwaiting = System.currentTimeMillis();
                long endOfAwaitingWithTimeout = beginAwaiting + AWAIT_RESPONSE_TIMEOUT_MS;

                // Waiting for the response or timeout.
                while (!awaitIsOver && System.currentTimeMillis() < endOfAwaitingWithTimeout) {
                    // The remaining time is recomputed on every pass, because wait can return
                    // early through notify or a spurious wakeup.
                    long milliseconds = endOfAwaitingWithTimeout - System.currentTimeMillis();

                    try {
                        wait(milliseconds);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait as if a reply had come. isRegistered keeps
                        // the value it had at that point, which is normally false.
                        awaitIsOver = true;
                        break;
                    }
                }
            }

            // Unsubscribe to the server's response
            session.messageSession.removeListener(this);

            // Reached after success, timeout, cancellation, interrupt or a non-OK reply, and only
            // the first of these has set isRegistered. The listener has already been removed, so a
            // late reply is no longer selected.
            if (!isRegistered) {
                // The server has not confirmed the registration.
                throw new RuntimeException("The server returned the error on register device request.");
            }
        }
    }

    /**
     * Assembles the full Register_device payload. The device carries properties for its type and
     * serial number, and the subsystems are added in this order: lidar (when present), flight
     * controller, camera, gimbal, GPR, then each custom registrator. The telemetry and command
     * sets depend on the peer's protocol version, the vehicle's capabilities and mission-upload
     * support, and lidar support.
     */
    private VsmMessagesProto.Register_device.Builder buildRegisterVehicle(PeerInfo peerInfo, VehicleModel vm) {
        // A session without peer info is treated as protocol 1.0, which makes the lidar branch
        // below skip registration.
        double correspondingProtocolVersion = peerInfo != null ? peerInfo.correspondingProtocolVersion : 1.0;

        // The vehicle_type property is fixed to the multicopter value whatever the vehicle model
        // says, and vehicle_serial carries the drone's serial number.
        VsmMessagesProto.Register_device.Builder rb = VsmMessagesProto.Register_device.newBuilder()
                .setBeginOfEpoch(vm.droneInfo.beginOfEpoch)
                .setType(VsmDefinitionsProto.Device_type.DEVICE_TYPE_VEHICLE)
                .addProperties(VsmMessagesProto.Property_field.newBuilder()
                        .setName("vehicle_type")
                        .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ENUM)
                        .setValue(VsmMessagesProto.Field_value.newBuilder()
                                .setIntValue(VsmDefinitionsProto.Vehicle_type.VEHICLE_TYPE_MULTICOPTER.getNumber())
                        )
                )
                .addProperties(VsmMessagesProto.Property_field.newBuilder()
                        .setName("vehicle_serial")
                        .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                        .setValue(VsmMessagesProto.Field_value.newBuilder()
                                .setStringValue(vm.droneInfo.serialNumber)
                        )
                );

        // The autopilot type string is derived from the vehicle type by ToProtoUtils and sent as
        // the autopilot_type property of the flight controller.
        String autopilotType = ToProtoUtils.getAutoPilotType(vm.droneInfo.vehicleType);
        // The flight controller reports the vehicle's serial number as its autopilot_serial as
        // well.
        VsmMessagesProto.Register_subsystem.Builder flightController = VsmMessagesProto.Register_subsystem.newBuilder()
                .setType(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_FLIGHT_CONTROLLER)
                .addProperties(VsmMessagesProto.Property_field.newBuilder()
                        .setName("autopilot_type")
                        .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                        .setValue(VsmMessagesProto.Field_value.newBuilder()
                                .setStringValue(autopilotType)
                        )
                )
                .addProperties(VsmMessagesProto.Property_field.newBuilder()
                        .setName("autopilot_serial")
                        .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                        .setValue(VsmMessagesProto.Field_value.newBuilder()
                                .setStringValue(vm.droneInfo.serialNumber)
                        )
                );

        //<editor-fold desc="telemetry">
        flightController
                .addTelemetryFields(buildRegField(Telemetry.MAIN_VOLTAGE, FIELD_SEMANTIC_VOLTAGE))
                .addTelemetryFields(buildRegField(Telemetry.MAIN_CURRENT, FIELD_SEMANTIC_CURRENT))
                .addTelemetryFields(buildRegField(Telemetry.REMAINING_POWER_LEVEL, FIELD_SEMANTIC_CAPACITY_LEVEL))
                .addTelemetryFields(buildRegField(Telemetry.IS_ARMED, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.CONTROL_MODE, FIELD_SEMANTIC_CONTROL_MODE, Arrays.asList("CONTROL_MODE_MANUAL", "CONTROL_MODE_AUTO", "CONTROL_MODE_CLICK_GO", "CONTROL_MODE_JOYSTICK", "CONTROL_MODE_ACTIVE_TRACK")))
                .addTelemetryFields(buildRegField(Telemetry.RC_LINK_QUALITY, FIELD_SEMANTIC_RC_LINK_QUALITY))
                .addTelemetryFields(buildRegField(Telemetry.GCS_LINK_QUALITY, FIELD_SEMANTIC_GCS_LINK_QUALITY))
                .addTelemetryFields(buildRegField(Telemetry.IS_SIMULATOR, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.ALTITUDE_RAW, FIELD_SEMANTIC_ALTITUDE_RAW))
                .addTelemetryFields(buildRegField(Telemetry.RC_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.RC_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.RC_ALTITUDE_AGL, FIELD_SEMANTIC_ALTITUDE_AGL))
                .addTelemetryFields(buildRegField(Telemetry.SATELLITE_COUNT, FIELD_SEMANTIC_SATELLITE_COUNT))
                .addTelemetryFields(buildRegField(Telemetry.GPS_FIX, FIELD_SEMANTIC_GPS_FIX_TYPE, Arrays.asList("GPS_FIX_TYPE_NONE", "GPS_FIX_TYPE_2D", "GPS_FIX_TYPE_3D", "GPS_FIX_TYPE_DIFF", "GPS_FIX_TYPE_RTK")))
                .addTelemetryFields(buildRegField(Telemetry.TARGET_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.TARGET_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.TARGET_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addTelemetryFields(buildRegField(Telemetry.IS_FLYING, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_CENTER_LAT, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_CENTER_LON, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_ALT_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_WIDTH, FIELD_SEMANTIC_ANY))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_HEIGHT, FIELD_SEMANTIC_ANY))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_DIRECTION_ANGLE, FIELD_SEMANTIC_ANY))
                .addTelemetryFields(buildRegField(Telemetry.FIGURE_PASSES, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.ROLL, FIELD_SEMANTIC_ROLL))
                .addTelemetryFields(buildRegField(Telemetry.PITCH, FIELD_SEMANTIC_PITCH))
                .addTelemetryFields(buildRegField(Telemetry.HEADING, FIELD_SEMANTIC_HEADING))
                .addTelemetryFields(buildRegField(Telemetry.RANGEFINDER_LAT, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.RANGEFINDER_LON, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.RANGEFINDER_ALT_RAW, FIELD_SEMANTIC_ALTITUDE_RAW))
                .addTelemetryFields(buildRegField(Telemetry.RANGEFINDER_DIST, FIELD_SEMANTIC_ANY))
                .addTelemetryFields(buildRegField(Telemetry.GROUND_SPEED, FIELD_SEMANTIC_GROUND_SPEED))
                .addTelemetryFields(buildRegField(Telemetry.VERTICAL_SPEED, FIELD_SEMANTIC_VERTICAL_SPEED))
                .addTelemetryFields(buildRegField(Telemetry.COURSE, FIELD_SEMANTIC_HEADING))
                .addTelemetryFields(buildRegField(Telemetry.DOWNLINK_PRESENT, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.UPLINK_PRESENT, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.TAKEOFF_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.TAKEOFF_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.TAKEOFF_ALTITUDE, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addTelemetryFields(buildRegField(Telemetry.HOME_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.HOME_LONGITUDE, FIELD_SEMANTIC_LONGITUDE));

        // Mission-progress and mode fields appended after the navigation telemetry. Order within
        // the repeated field follows the order of the addTelemetryFields calls.
        flightController
                .addTelemetryFields(buildRegField(Telemetry.CURRENT_COMMAND, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.CURRENT_MISSION_ID, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.FLIGHT_MODE, FIELD_SEMANTIC_FLIGHT_MODE))
                .addTelemetryFields(buildRegField(Telemetry.AUTOPILOT_STATUS, FIELD_SEMANTIC_AUTOPILOT_STATUS));
        //</editor-fold>

        //<editor-fold desc="commands">
        flightController
                .addCommands(buildCommandField(Commands.PAUSE))
                .addCommands(buildCommandField(Commands.RESUME))
                .addCommands(buildCommandField(Commands.MANUAL))
                .addCommands(buildCommandField(Commands.RETURN_HOME))
                .addCommands(buildCommandField(Commands.JOYSTICK))
                .addCommands(buildCommandField(Commands.ACTIVE_TRACK));

        // Land and takeoff commands are advertised only when the vehicle's capabilities allow
        // them, so the server sees no such command for vehicles without these capabilities.
        if (vm.capabilities.canLand()) {
            flightController.addCommands(buildCommandField(Commands.LAND));
        }
        // Independent of the land check, so a vehicle may advertise either command, both or
        // neither.
        if (vm.capabilities.canTakeoff()) {
            flightController.addCommands(buildCommandField(Commands.TAKEOFF));
        }

        // Lidar subsystem is registered only for protocol 1.1 and newer.
        if (correspondingProtocolVersion >= 1.1) {

            // Even on protocol 1.1 or newer, the lidar subsystem is added only when LidarService
            // reports that lidar control is supported, and the outcome is logged either way. For
            // example, 1.0 skips the check entirely, while 1.1 with support registers the
            // subsystem.
            if (LidarService.getInstance().isLidarControlSupported()) {
                // The lidar subsystem carries no telemetry fields, only the recording-control
                // command.
                VsmMessagesProto.Register_subsystem.Builder lidar = VsmMessagesProto.Register_subsystem.newBuilder()
                        .setType(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_LIDAR);

                lidar.addCommands(buildLidarControlModeField());

                // The lidar is added to the device before the flight controller, so it comes first
                // among the subsystems whenever it is present.
                rb.addSubsystems(lidar);

                Timber.d("RegisterDevice/lidar - registered");
            } else {
                Timber.w("RegisterDevice/lidar - not supported");
            }
        }

        // Mission upload, guided, waypoint, calibration figure and auto are added only when the
        // vehicle supports mission upload, and all five are added or omitted together.
        if (vm.droneInfo.isMissionUploadSupported) {
            flightController
                    .addCommands(buildMissionUploadField())
                    .addCommands(buildCommandField(Commands.GUIDED))
                    .addCommands(buildWaypointCommand())
                    .addCommands(buildCalibrationFigureCommand())
                    .addCommands(buildCommandField(Commands.AUTO));
        }

        // These mission item commands are added for every vehicle, whether or not mission upload
        // is supported.
        flightController
                .addCommands(buildSetHomeField())
                .addCommands(buildTakeoffField())
                .addCommands(buildSetSpeedField())
                .addCommands(buildMoveField())
                .addCommands(buildLandField())
                .addCommands(buildWaitField())
                .addCommands(buildHeadingField())
                .addCommands(buildPanoramaField())
                .addCommands(buildPoiField());

        // Direct vehicle control is the last command added before the flight controller is
        // attached to the device.
        flightController
                .addCommands(buildDirectVehicleControlField());
        // Further changes to flightController after this call are not used, because the subsystem
        // is added here.
        rb.addSubsystems(flightController);

        // The camera reports focal length, zoom and shoot intervals, and it takes trigger, series,
        // payload-control and plain trigger commands.
        VsmMessagesProto.Register_subsystem.Builder camera = VsmMessagesProto.Register_subsystem.newBuilder();

        camera.setType(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_CAMERA)
                .addTelemetryFields(buildRegField(Telemetry.CAMERA_FOCAL_LENGTH, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.CAMERA_ZOOM, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.CAMERA_SHOOT_INTERVALS, FIELD_SEMANTIC_STRING));

        // Commands are listed in the order of these calls: mission trigger, series by time, series
        // by distance, payload control, then the parameterless trigger.
        camera.addCommands(buildCameraTriggerField());
        camera.addCommands(buildCameraSeriesByTime());
        camera.addCommands(buildCameraSeriesByDistance());
        camera.addCommands(buildPayloadControlField());
        camera.addCommands(buildCameraTriggerCommandField());
        // The camera is added after the flight controller.
        rb.addSubsystems(camera);

        // The gimbal reports payload heading, pitch and roll, and it accepts only the direct
        // payload control command.
        VsmMessagesProto.Register_subsystem.Builder gimbal = VsmMessagesProto.Register_subsystem.newBuilder()
                .setType(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_GIMBAL)
                .addTelemetryFields(buildRegField(Telemetry.PAYLOAD_HEADING, FIELD_SEMANTIC_HEADING))
                .addTelemetryFields(buildRegField(Telemetry.PAYLOAD_PITCH, FIELD_SEMANTIC_PITCH))
                .addTelemetryFields(buildRegField(Telemetry.PAYLOAD_ROLL, FIELD_SEMANTIC_ROLL))

                .addCommands(buildDirectPayloadControlField());
        // The gimbal is added after the camera.
        rb.addSubsystems(gimbal);

        // The GPR subsystem reports text, trace, vehicle-state and controller fields. Its four
        // commands carry no parameters.
        VsmMessagesProto.Register_subsystem.Builder gpr = VsmMessagesProto.Register_subsystem.newBuilder()
                .setType(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_GPR)
                .addTelemetryFields(buildRegField(Telemetry.GPR_TEXT, FIELD_SEMANTIC_STRING))
                .addTelemetryFields(buildRegField(Telemetry.GPR_TRACE, FIELD_SEMANTIC_STRING))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_FLIGHT_MODE, FIELD_SEMANTIC_FLIGHT_MODE))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_DISPLAY_MODE, FIELD_SEMANTIC_STRING))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_ERROR_CODE, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_GNSS_HEALTH, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_ALTITUDE, FIELD_SEMANTIC_ALTITUDE_RAW))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_HEIGHT, FIELD_SEMANTIC_ALTITUDE_AGL))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_ROLL, FIELD_SEMANTIC_ROLL))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_PITHC, FIELD_SEMANTIC_PITCH))
                .addTelemetryFields(buildRegField(Telemetry.GPR_VS_YAW, FIELD_SEMANTIC_YAW))
                .addTelemetryFields(buildRegField(Telemetry.GPR_GC_CONNECTED, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.GPR_GC_ENABLED, FIELD_SEMANTIC_BOOL))
                .addTelemetryFields(buildRegField(Telemetry.GPR_GC_FREE_SPACE, FIELD_SEMANTIC_NUMERIC))
                .addTelemetryFields(buildRegField(Telemetry.GPR_GC_MAGNETOMETER_VALUE, FIELD_SEMANTIC_NUMERIC))

                .addCommands(buildGprDaqEnableField())
                .addCommands(buildGprDaqDisableField())
                .addCommands(buildGprRestartField())
                .addCommands(buildGprMagnetometerPeriodField());
        // GPR is the last built-in subsystem, so any custom subsystems follow it.
        rb.addSubsystems(gpr);
        //</editor-fold>

        for (ICustomSubsystemRegistrator subsystemRegistrator : subsystemRegistrators) {
            // Each registrator is asked for a fresh builder every time a registration is built.
            // Because the set is a HashSet, custom subsystems are appended in no fixed order.
            rb.addSubsystems(subsystemRegistrator.getRegisterSubsystemMessage());
        }

        // Returned as a builder, and createMessage embeds it in the outgoing Vsm_message.
        return rb;
    }

    //<editor-fold desc="buildRegField implementations">
    private static VsmMessagesProto.Register_field.Builder buildRegField(CommandArgKey commandArgKey, VsmDefinitionsProto.Field_semantic fieldSemantic, List<String> enumValueNames) {
        // Command arguments with named values delegate to the general builder, which gives each
        // value its list index as its id.
        return buildRegField(commandArgKey.id, commandArgKey.key, fieldSemantic, enumValueNames);
    }

    /**
     * Public overload with no enumeration values, so the field carries only its id, name and
     * semantic.
     */
    public static VsmMessagesProto.Register_field.Builder buildRegField(TelemetryField telemetry, VsmDefinitionsProto.Field_semantic fieldSemantic) {
        return buildRegField(telemetry.id, telemetry.key, fieldSemantic, null);
    }

    /**
     * Used for telemetry enums such as the control mode and GPS fix type, where the order of the
     * list decides the ids the server sees.
     */
    private static VsmMessagesProto.Register_field.Builder buildRegField(TelemetryField telemetry, VsmDefinitionsProto.Field_semantic fieldSemantic, List<String> enumValueNames) {
        return buildRegField(telemetry.id, telemetry.key, fieldSemantic, enumValueNames);
    }

    /**
     * Public overload for command parameters with no enumeration. When the semantic is
     * FIELD_SEMANTIC_ENUM, the field still carries no enumeration entries.
     */
    public static VsmMessagesProto.Register_field.Builder buildRegField(CommandArgKey commandArgKey, VsmDefinitionsProto.Field_semantic fieldSemantic) {
        return buildRegField(commandArgKey.id, commandArgKey.key, fieldSemantic, null);
    }

    /**
     * Every field builder comes through here. Each enum name's id is its position in the list. For
     * example, the GPS fix list maps GPS_FIX_TYPE_NONE to 0, GPS_FIX_TYPE_3D to 2 and
     * GPS_FIX_TYPE_RTK to 4, so reordering a list changes the meaning of values already in use.
     */
    private static VsmMessagesProto.Register_field.Builder buildRegField(int fieldId, String key, VsmDefinitionsProto.Field_semantic fieldSemantic, List<String> enumValueNames) {
        VsmMessagesProto.Register_field.Builder f = VsmMessagesProto.Register_field.newBuilder();
        f.setFieldId(fieldId)
                .setName(key)
                .setSemantic(fieldSemantic);

        // A null list adds no enumeration, and an empty list has the same effect.
        if (enumValueNames != null) {
            for (int i = 0; i < enumValueNames.size(); i++) {
                f.addEnumeration(VsmMessagesProto.Field_enumeration.newBuilder()
                        .setId(i)
                        .setDescription(enumValueNames.get(i))
                );
            }
        }
        return f;
    }
    //</editor-fold>

    //<editor-fold desc="buildCommandField implementations">
    private static VsmMessagesProto.Register_command.Builder buildCommandField(CommandKey command) {
        // Parameterless commands take their id and name from the CommandKey constant.
        return buildCommandField(command.id, command.key);
    }

    /**
     * Every command built here is marked as not available in missions, unlike most of the
     * parameterised builders below, which set it to true.
     */
    private static VsmMessagesProto.Register_command.Builder buildCommandField(int id, String key) {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(id)
                .setName(key)
                .setAvailableInMission(false)
                .build();
        return cb;
    }

    /**
     * The waypoint command may appear in missions. It carries position, altitude origin and
     * target, speeds, acceptance radius and heading as parameters.
     */
    private static VsmMessagesProto.Register_command.Builder buildWaypointCommand() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.WAYPOINT.id)
                .setName(Commands.WAYPOINT.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.WAYPOINT_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.WAYPOINT_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.WAYPOINT_ALTITUDE_ORIGIN, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.WAYPOINT_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.WAYPOINT_GROUND_SPEED, FIELD_SEMANTIC_GROUND_SPEED))
                .addParameters(buildRegField(Commands.WAYPOINT_VERTICAL_SPEED, FIELD_SEMANTIC_VERTICAL_SPEED))
                .addParameters(buildRegField(Commands.WAYPOINT_ACCEPTANCE_RADIUS, FIELD_SEMANTIC_ACCEPTANCE_RADIUS))
                .addParameters(buildRegField(Commands.WAYPOINT_HEADING, FIELD_SEMANTIC_HEADING));

        cb.build();
        return cb;
    }

    /**
     * The figure command lists every Figure constant as an enum value, named by name() and
     * numbered by its position in values(), so each id equals the constant's ordinal.
     */
    private static VsmMessagesProto.Register_command.Builder buildCalibrationFigureCommand() {

        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();

        // The list is rebuilt on each call, so adding a Figure constant extends the enumeration
        // with no change here.
        List<String> figures = new ArrayList<>();
        for (Figure figure : Figure.values()) {
            figures.add(figure.name());
        }

        // Figure parameters mirror the waypoint ones, adding direction angle, width, height, pass
        // count and figure type.
        cb.setId(Commands.FIGURE.id)
                .setName(Commands.FIGURE.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.FIGURE_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.FIGURE_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.FIGURE_ALTITUDE_ORIGIN, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.FIGURE_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.FIGURE_GROUND_SPEED, FIELD_SEMANTIC_GROUND_SPEED))
                .addParameters(buildRegField(Commands.FIGURE_VERTICAL_SPEED, FIELD_SEMANTIC_VERTICAL_SPEED))
                .addParameters(buildRegField(Commands.FIGURE_DIRECTION_ANGLE, FIELD_SEMANTIC_HEADING))
                .addParameters(buildRegField(Commands.FIGURE_WIDTH, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.FIGURE_HEIGHT, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.FIGURE_PASSES, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.FIGURE_TYPE, FIELD_SEMANTIC_ENUM, figures));

        cb.build();

        return cb;
    }

    /**
     * Mission upload is not available inside a mission. Only the RC-loss action lists values, with
     * FAILSAFE_ACTION_CONTINUE as 0 and FAILSAFE_ACTION_RTH as 1, while the GPS-loss and
     * low-battery actions use the overload that adds no enumeration.
     */
    private static VsmMessagesProto.Register_command.Builder buildMissionUploadField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_UPLOAD.id)
                .setName(Commands.MISSION_UPLOAD.key)
                .setAvailableInMission(false)
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_ALTITUDE_ORIGIN, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_SAFE_ALTITUDE, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_RC_LOSS_ACTION, FIELD_SEMANTIC_ENUM, Arrays.asList("FAILSAFE_ACTION_CONTINUE", "FAILSAFE_ACTION_RTH")))
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_GPS_LOSS_ACTION, FIELD_SEMANTIC_ENUM))
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_LOW_BATTERY_ACTION, FIELD_SEMANTIC_ENUM))
                .addParameters(buildRegField(Commands.MISSION_UPLOAD_NAME, FIELD_SEMANTIC_STRING))
                .build();
        return cb;
    }

    /**
     * Set-home takes only latitude and longitude and may be used within missions.
     */
    private static VsmMessagesProto.Register_command.Builder buildSetHomeField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_SET_HOME.id)
                .setName(Commands.MISSION_SET_HOME.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_SET_HOME_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.MISSION_SET_HOME_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .build();
        return cb;
    }

    /**
     * The mission takeoff item carries position, target altitude, ground elevation, climb rate,
     * acceptance radius and heading. It is registered whether or not the vehicle's capabilities
     * allow the standalone takeoff command.
     */
    private static VsmMessagesProto.Register_command.Builder buildTakeoffField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_TAKEOFF.id)
                .setName(Commands.MISSION_TAKEOFF.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_GROUND_ELEVATION, FIELD_SEMANTIC_GROUND_ELEVATION))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_CLIMB_RATE, FIELD_SEMANTIC_VERTICAL_SPEED))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_ACCEPTANCE_RADIUS, FIELD_SEMANTIC_ACCEPTANCE_RADIUS))
                .addParameters(buildRegField(Commands.MISSION_TAKEOFF_HEADING, FIELD_SEMANTIC_HEADING))
                .build();
        return cb;
    }

    /**
     * Set-speed takes a ground speed and a vertical speed.
     */
    private static VsmMessagesProto.Register_command.Builder buildSetSpeedField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_SET_SPEED.id)
                .setName(Commands.MISSION_SET_SPEED.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_SET_SPEED_GROUND_SPEED, FIELD_SEMANTIC_GROUND_SPEED))
                .addParameters(buildRegField(Commands.MISSION_SET_SPEED_VERTICAL_SPEED, FIELD_SEMANTIC_VERTICAL_SPEED))
                .build();
        return cb;
    }

    private static VsmMessagesProto.Register_command.Builder buildMoveField() {

        // Turn types are collected in WaypointTurnType declaration order, and the names go through
        // the switch. A constant that no case matches adds nothing, so enum ids follow each name's
        // position in this list rather than necessarily its ordinal.
        List<String> turnTypes = new ArrayList<>();
        for (WaypointTurnType turnType : WaypointTurnType.values()) {
            switch (turnType) {
                case STOP_AND_TURN:
                    turnTypes.add("TURN_TYPE_STOP_AND_TURN");
                    break;
                case STRAIGHT:
                    turnTypes.add("TURN_TYPE_STRAIGHT");
                    break;
                case SPLINE:
                    turnTypes.add(("TURN_TYPE_SPLINE"));
                    break;
                case BANK_TURN:
                    turnTypes.add("TURN_TYPE_BANK_TURN");
                    break;
            }
        }

        // The move item combines position and altitude with turn type, radii, wait time, heading
        // and terrain following.
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_MOVE.id)
                .setName(Commands.MISSION_MOVE.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_MOVE_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.MISSION_MOVE_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.MISSION_MOVE_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_MOVE_GROUND_ELEVATION, FIELD_SEMANTIC_GROUND_ELEVATION))
                .addParameters(buildRegField(Commands.MISSION_MOVE_TURN_TYPE, FIELD_SEMANTIC_ENUM, turnTypes))
                .addParameters(buildRegField(Commands.MISSION_MOVE_ACCEPTANCE_RADIUS, FIELD_SEMANTIC_ACCEPTANCE_RADIUS))
                .addParameters(buildRegField(Commands.MISSION_MOVE_LOITER_RADIUS, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_MOVE_WAIT_TIME, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_MOVE_HEADING, FIELD_SEMANTIC_HEADING))
                .addParameters(buildRegField(Commands.MISSION_MOVE_FOLLOW_TERRAIN, FIELD_SEMANTIC_BOOL))
                .addParameters(buildRegField(Commands.MISSION_MOVE_CORNER_RADIUS, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * The mission land item carries position, ground elevation, descent rate, acceptance radius
     * and heading.
     */
    private static VsmMessagesProto.Register_command.Builder buildLandField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_LAND.id)
                .setName(Commands.MISSION_LAND.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_LAND_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.MISSION_LAND_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.MISSION_LAND_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_LAND_GROUND_ELEVATION, FIELD_SEMANTIC_GROUND_ELEVATION))
                .addParameters(buildRegField(Commands.MISSION_LAND_DESCENT_RATE, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_LAND_ACCEPTANCE_RADIUS, FIELD_SEMANTIC_ACCEPTANCE_RADIUS))
                .addParameters(buildRegField(Commands.MISSION_LAND_HEADING, FIELD_SEMANTIC_HEADING))
                .build();
        return cb;
    }

    /**
     * The wait item has a single numeric wait time.
     */
    private static VsmMessagesProto.Register_command.Builder buildWaitField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_WAIT.id)
                .setName(Commands.MISSION_WAIT.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_WAIT_TIME, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * The heading item has a single heading parameter.
     */
    private static VsmMessagesProto.Register_command.Builder buildHeadingField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_SET_HEADING.id)
                .setName(Commands.MISSION_SET_HEADING.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_SET_HEADING_HEADING, FIELD_SEMANTIC_HEADING))
                .build();
        return cb;
    }

    /**
     * Builds the lidar recording control command.
     *
     * @return builder with a required values
     */
    private static VsmMessagesProto.Register_command.Builder buildLidarControlModeField() {

        // The enum ids for the recording action follow the order returned by
        // Transformations.RecordingState.getOrderedValues().
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();

        cb.setId(Commands.RECORDING_CONTROL.id)
                .setName(Commands.RECORDING_CONTROL.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.RECORDING_CONTROL_ACTION, FIELD_SEMANTIC_ENUM, Transformations.RecordingState.getOrderedValues()))
                .build();

        return cb;
    }

    /**
     * The panorama mode maps PANORAMA_MODE_PHOTO to 0 and PANORAMA_MODE_VIDEO to 1, and the angle
     * uses the yaw semantic.
     */
    private static VsmMessagesProto.Register_command.Builder buildPanoramaField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_PANORAMA.id)
                .setName(Commands.MISSION_PANORAMA.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_PANORAMA_MODE, FIELD_SEMANTIC_ENUM, Arrays.asList("PANORAMA_MODE_PHOTO", "PANORAMA_MODE_VIDEO")))
                .addParameters(buildRegField(Commands.MISSION_PANORAMA_ANGLE, FIELD_SEMANTIC_YAW))
                .addParameters(buildRegField(Commands.MISSION_PANORAMA_STEP, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_PANORAMA_DELAY, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_PANORAMA_SPEED, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * The point-of-interest item carries a position, an altitude and an active flag.
     */
    private static VsmMessagesProto.Register_command.Builder buildPoiField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_SET_POI.id)
                .setName(Commands.MISSION_SET_POI.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_SET_POI_LATITUDE, FIELD_SEMANTIC_LATITUDE))
                .addParameters(buildRegField(Commands.MISSION_SET_POI_LONGITUDE, FIELD_SEMANTIC_LONGITUDE))
                .addParameters(buildRegField(Commands.MISSION_SET_POI_ALTITUDE_AMSL, FIELD_SEMANTIC_ALTITUDE_AMSL))
                .addParameters(buildRegField(Commands.MISSION_SET_POI_ACTIVE, FIELD_SEMANTIC_BOOL))
                .build();
        return cb;
    }

    /**
     * The trigger state enumeration gives its three names the ids 0, 1 and 2 in the order listed.
     */
    private static VsmMessagesProto.Register_command.Builder buildCameraTriggerField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_CAMERA_TRIGGER.id)
                .setName(Commands.MISSION_CAMERA_TRIGGER.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_CAMERA_TRIGGER_TRIGGER_STATE, FIELD_SEMANTIC_ENUM, Arrays.asList("CAMERA_MISSION_TRIGGER_STATE_ON ", "CAMERA_MISSION_TRIGGER_STATE_OFF", "CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO")))
                .build();
        return cb;
    }

    /**
     * The plain camera trigger has no parameters but, unlike buildCommandField commands, it is
     * marked as available in missions.
     */
    private static VsmMessagesProto.Register_command.Builder buildCameraTriggerCommandField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.CAMERA_TRIGGER.id)
                .setName(Commands.CAMERA_TRIGGER.key)
                .setAvailableInMission(true)
                .build();
        return cb;
    }

    /**
     * A time-based photo series takes a period, a delay and a count.
     */
    private static VsmMessagesProto.Register_command.Builder buildCameraSeriesByTime() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_CAMERA_SERIES_BY_TIME.id)
                .setName(Commands.MISSION_CAMERA_SERIES_BY_TIME.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_TIME_PERIOD, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_TIME_DELAY, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_TIME_COUNT, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * A distance-based photo series takes a distance, a delay and a count.
     */
    private static VsmMessagesProto.Register_command.Builder buildCameraSeriesByDistance() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE.id)
                .setName(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_DISTANCE, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_DELAY, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_COUNT, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * The mission payload control item takes pitch, roll, yaw and zoom as plain numeric values.
     */
    private static VsmMessagesProto.Register_command.Builder buildPayloadControlField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();

        cb.setId(Commands.MISSION_PAYLOAD_CONTROL.id)
                .setName(Commands.MISSION_PAYLOAD_CONTROL.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.MISSION_PAYLOAD_CONTROL_PITCH, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_PAYLOAD_CONTROL_ROLL, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_PAYLOAD_CONTROL_YAW, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.MISSION_PAYLOAD_CONTROL_ZOOM,FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * Direct payload control has the same four axes as the mission payload item, but it is
     * registered on the gimbal rather than the camera.
     */
    private static VsmMessagesProto.Register_command.Builder buildDirectPayloadControlField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();

        cb.setId(Commands.DIRECT_PAYLOAD_CONTROL.id)
                .setName(Commands.DIRECT_PAYLOAD_CONTROL.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.DIRECT_PAYLOAD_CONTROL_PITCH, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_PAYLOAD_CONTROL_ROLL, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_PAYLOAD_CONTROL_YAW, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_PAYLOAD_CONTROL_ZOOM,FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * Direct vehicle control takes pitch, roll, yaw and throttle as numeric parameters on the
     * flight controller.
     */
    private static VsmMessagesProto.Register_command.Builder buildDirectVehicleControlField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();

        cb.setId(Commands.DIRECT_VEHICLE_CONTROL.id)
                .setName(Commands.DIRECT_VEHICLE_CONTROL.key)
                .setAvailableInMission(true)
                .addParameters(buildRegField(Commands.DIRECT_VEHICLE_CONTROL_PITCH, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_VEHICLE_CONTROL_ROLL, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_VEHICLE_CONTROL_YAW, FIELD_SEMANTIC_NUMERIC))
                .addParameters(buildRegField(Commands.DIRECT_VEHICLE_CONTROL_THROTTLE, FIELD_SEMANTIC_NUMERIC))
                .build();
        return cb;
    }

    /**
     * The four GPR commands share this pattern: an id and a name from Commands, availability in
     * missions, and no parameters.
     */
    private static VsmMessagesProto.Register_command.Builder buildGprDaqEnableField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.GPR_DAQ_ENABLE.id)
                .setName(Commands.GPR_DAQ_ENABLE.key)
                .setAvailableInMission(true)
                .build();
        return cb;
    }

    /**
     * The GPR DAQ disable command has no parameters and is marked as available in missions.
     */
    private static VsmMessagesProto.Register_command.Builder buildGprDaqDisableField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.GPR_DAQ_DISABLE.id)
                .setName(Commands.GPR_DAQ_DISABLE.key)
                .setAvailableInMission(true)
                .build();
        return cb;
    }

    /**
     * The GPR restart command has no parameters and is marked as available in missions.
     */
    private static VsmMessagesProto.Register_command.Builder buildGprRestartField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.GPR_RESTART.id)
                .setName(Commands.GPR_RESTART.key)
                .setAvailableInMission(true)
                .build();
        return cb;
    }

    /**
     * The magnetometer period command registers no parameters.
     */
    private static VsmMessagesProto.Register_command.Builder buildGprMagnetometerPeriodField() {
        VsmMessagesProto.Register_command.Builder cb = VsmMessagesProto.Register_command.newBuilder();
        cb.setId(Commands.GPR_MAGNETOMETER_PERIOD.id)
                .setName(Commands.GPR_MAGNETOMETER_PERIOD.key)
                .setAvailableInMission(true)
                .build();
        return cb;
    }
    //</editor-fold>

    public interface ICustomSubsystemRegistrator{

        /**
         * Called once per registration built. The returned builder is added as a subsystem after
         * the built-in ones.
         */
        VsmMessagesProto.Register_subsystem.Builder getRegisterSubsystemMessage();
    }
}
