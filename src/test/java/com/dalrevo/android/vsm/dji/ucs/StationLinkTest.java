/*
 * Runs the connector, the drone bridge and the LidarService singleton in one Robolectric process,
 * joined by the same event and broadcast wiring that setUp builds. Each test uses
 * connectAircraftAndStation (or the mission-controller variant) to open a TestStation over TCP and
 * connect a StandInDrone, then sends commands and waits for answers or notifications. Results
 * arriving over the socket or through main-looper broadcasts are polled with deadlines. Helpers
 * such as put, clickAndGo and uploadMission build commands, with angles converted to radians
 * before sending. status idles the main looper while it waits for a given notification text.
 */
package com.dalrevo.android.vsm.dji.ucs;

import static com.dalrevo.android.vsm.dji.drone.TestProductEvents.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Telemetry;
import com.dalrevo.android.connector.ssdp.SsdpConstants;
import com.dalrevo.android.domain.LidarService;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.vsm.dji.camera.DjiCameraService;
import com.dalrevo.android.vsm.dji.drone.DjiLidarService;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.DroneBridgeImpl;
import com.dalrevo.android.vsm.dji.drone.TestProductEvents;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetController;
import com.dalrevo.android.vsm.dji.facade.DjiSdkState;
import com.dalrevo.android.vsm.dji.service.OriginLocationServiceImpl;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.services.spatial.ElevationServiceImpl;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import standin.dji.StandInDrone;

/**
 * The station's side of the program on loopback: the app's own connector accepts a test station,
 * registers the stand-in aircraft behind the licence gate, streams its telemetry and carries out
 * the station's commands, wired as the main service joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class StationLinkTest {
    /**
     * Gives ElevationServiceImpl a fresh directory for each test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final VehicleModelContainer vehicleModelContainer = new VehicleModelContainer();
    private final TestProductEvents productEvents = new TestProductEvents();
    /**
     * Completed by the aircraft-connected handler in setUp. connectAircraftAndStation blocks on it
     * for up to 10 s.
     */
    private final CompletableFuture<DroneBridge.AircraftConnectedEventArgs> connected = new CompletableFuture<>();
    /**
     * Completed by the first broadcast handled while the bridge has a mission controller. Later
     * completions of an already-done future have no effect.
     */
    private final CompletableFuture<Void> missionControllerLinked = new CompletableFuture<>();
    private UcsConnectorImpl ucsConnector;
    private StandInDrone drone;
    private TestStation station;

    @Before
    public void startConnectorAndAircraft() throws Exception {
        // A static reset, called before any StandInDrone is built in this test.
        StandInDrone.resetStandIn();
        // The tests run with the SDK state initialized and marked registered from the start.
        DjiSdkState.INSTANCE.initialize().markRegistered();
        // The package name plus "_preferences" is the file Android's default shared preferences
        // use. commit writes synchronously, so discovery is already off when the connector starts.
        // Only the SSDP test turns it back on.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(BaseVsmAppPrefs.PREF_USE_SSDP_KEY, false).commit();
        // Work posted to the main looper runs when a test calls ShadowLooper.idleMainLooper. That
        // is why the waiting helpers below idle it while they poll.
        final Handler handler = new Handler(Looper.getMainLooper());
        final DjiVsmPrefs prefs = new DjiVsmPrefs(context);
        final DjiCameraService cameraService = new DjiCameraService(productEvents, context);
        // The listener gets a supplier rather than the connector itself. The field is still
        // unassigned while this constructor runs, and the lambda reads it only when called.
        ucsConnector = new UcsConnectorImpl(context, vehicleModelContainer, prefs,
                new SsdpListenerImpl(vehicleModelContainer, context, prefs, () -> ucsConnector, null, handler),
                new PeerInfo(1, 1, 0, "1.0.0"), cameraService);
        final DroneBridgeImpl droneBridge = new DroneBridgeImpl(context, productEvents, ucsConnector, stub(MediaStreamerContainer.class),
                vehicleModelContainer, prefs, new NotificationManager(handler, handler, data -> { }, context),
                new MissionProxy(context, null), stub(CameraPresetController.CameraPresetsProvider.class), new ElevationServiceImpl(folder.newFolder()),
                new OriginLocationServiceImpl(context), cameraService);
        // As the main service, which starts without the singleton an earlier start left.
        final Field lidarService = LidarService.class.getDeclaredField("instance");
        // The field is private, so reflection must open it before it can be cleared.
        lidarService.setAccessible(true);
        lidarService.set(null, null);
        // The new DjiLidarService wraps this test's bridge, not one left over from an earlier
        // test.
        LidarService.initialize(new DjiLidarService(droneBridge));
        // As the main service: aircraft events and local broadcasts go on to the connector.
        droneBridge.getAircraftConnectedEvent().plusAssign(args -> {
            // The connector receives the aircraft before the future completes. So once
            // connectAircraftAndStation's wait returns, the connector already knows the aircraft.
            ucsConnector.onDroneConnected(args.domainAircraft, droneBridge.getCommandHandler());
            connected.complete(args);
        });
        // The first test relies on this forwarding to see the UnregisterDevice message when the
        // aircraft disconnects.
        droneBridge.getAircraftDisconnectedEvent().plusAssign(ucsConnector::onDroneDisconnected);
        final IntentFilter filter = new IntentFilter(VehicleEventKey.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED);
        filter.addAction(VehicleEventKey.VEHICLE_CONNECTION_CHANGE);
        // The action is written out as a literal string rather than taken from a constant.
        filter.addAction("com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ucsConnector.onBroadcastReceive(intent);
                // The bridge has no mission controller until the aircraft connects. Broadcasts
                // sent before that reach only the connector.
                if (droneBridge.getDroneMissionController() != null) {
                    droneBridge.getDroneMissionController().onBroadcastReceive(intent);
                    missionControllerLinked.complete(null);
                }
            }
        }, filter);
        // Started last, once every listener above is in place.
        ucsConnector.start();
    }

    @After
    public void stop() throws Exception {
        // station stays null in the SSDP test, which never opens one.
        if (station != null) {
            station.close();
        }
        ucsConnector.stopDirect();
        ucsConnector.stop();
    }

    private int connectAircraftAndStation() throws Exception {
        // The connector's port is only known after start. The arguments after it differ from the
        // 3, 3 of the station the refusal test expects to be closed.
        station = new TestStation(ucsConnector.getConnectionPort(), 4, 0);
        // Position in degrees. Telemetry reports it in radians, so checks compare against
        // Math.toRadians(47.3977), about 0.8272.
        drone = new StandInDrone(47.3977, 8.5456);
        drone.connect(productEvents.sdkCallback());
        connected.get(10, TimeUnit.SECONDS);
        // The device id comes from the first RegisterDevice message the station receives.
        return station.next(Vsm_message::hasRegisterDevice).getDeviceId();
    }

    @Test
    public void stationRegistersTheAircraftGetsItsTelemetryAndLosesItOnDisconnect() throws Exception {
        final int deviceId = connectAircraftAndStation();
        assertEquals(vehicleModelContainer.getVehicleModel().droneInfo.vehicleSessionId, deviceId);
        // Registration also leaves the connector counting the station as a connected app.
        assertTrue(ucsConnector.hasConnectedApps());
        // The first frame goes out forced at registration, the aircraft's values follow as changes.
        assertTrue(station.next(Vsm_message::hasDeviceStatus).getDeviceStatus().getTelemetryFieldsCount() > 0);
        // Skips ahead to a status that carries the aircraft's latitude. A tolerance of 1e-9 rad is
        // far finer than any position change.
        final Vsm_message values = station.next(m -> m.hasDeviceStatus() && m.getDeviceStatus().getTelemetryFieldsList().stream()
                .anyMatch(field -> Math.abs(field.getValue().getDoubleValue() - Math.toRadians(47.3977)) < 1e-9));
        // The aircraft stands at its home point, beside the pilot: its radio link is at its best.
        assertTrue(values.getDeviceStatus().getTelemetryFieldsList().stream()
                .anyMatch(field -> field.getFieldId() == Telemetry.RC_LINK_QUALITY.id && field.getValue().getDoubleValue() == 1));

        drone.disconnect(productEvents.sdkCallback());
        // The unregister names the same device id that registration used.
        assertEquals(deviceId, station.next(Vsm_message::hasUnregisterDevice).getDeviceId());

        // The aircraft comes back and is registered again.
        drone.connect(productEvents.sdkCallback());
        // After a reconnect the station gets a new RegisterDevice. The model's serial number is
        // then the one StandInDrone reports.
        station.next(Vsm_message::hasRegisterDevice);
        assertEquals(StandInDrone.SERIAL_NUMBER, vehicleModelContainer.getVehicleModel().droneInfo.serialNumber);
    }

    @Test
    public void stationOfAnOldVersionIsRefused() throws Exception {
        station = new TestStation(ucsConnector.getConnectionPort(), 3, 3);
        // The predicate matches nothing, so the test expects next to end with the
        // TestStation.CLOSED constant rather than with a message.
        assertSame(TestStation.CLOSED, station.next(m -> false));
    }

    @Test
    public void modeAndCameraCommandsAreCarriedOut() throws Exception {
        final int deviceId = connectAircraftAndStation();
        for (CommandKey command : new CommandKey[]{Commands.TAKEOFF, Commands.MANUAL, Commands.GUIDED, Commands.CAMERA_TRIGGER}) {
            // command.key serves as the assertion message, so a failure names the refused command.
            assertEquals(command.key, Status_code.STATUS_OK, station.command(deviceId, put(command)).getCode());
        }
        // Pitch -30° is sent as about -0.5236 rad. The next wait looks for that value in telemetry
        // within 1e-6.
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.MISSION_PAYLOAD_CONTROL,
                Commands.MISSION_PAYLOAD_CONTROL_PITCH, Math.toRadians(-30))).getCode());
        // The gimbal turns to the commanded pitch, which its telemetry reports.
        station.next(m -> m.hasDeviceStatus() && m.getDeviceStatus().getTelemetryFieldsList().stream()
                .anyMatch(field -> Math.abs(field.getValue().getDoubleValue() - Math.toRadians(-30)) < 1e-6));
        // Without an uploaded route the aircraft refuses to fly one.
        assertEquals(Status_code.STATUS_FAILED, station.command(deviceId, put(Commands.AUTO)).getCode());
    }

    @Test
    public void guidedTargetAndHomeAreSentToTheAircraft() throws Exception {
        final int deviceId = connectAircraftAndStation();
        station.command(deviceId, put(Commands.TAKEOFF));
        // Target position is in radians. Altitudes are 530 above mean sea level with an origin of
        // 500, at ground speed 5.
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.WAYPOINT,
                Commands.WAYPOINT_LATITUDE, Math.toRadians(47.398), Commands.WAYPOINT_LONGITUDE, Math.toRadians(8.546),
                Commands.WAYPOINT_ALTITUDE_AMSL, 530, Commands.WAYPOINT_ALTITUDE_ORIGIN, 500, Commands.WAYPOINT_GROUND_SPEED, 5)).getCode());
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.MISSION_SET_HOME,
                Commands.MISSION_SET_HOME_LATITUDE, Math.toRadians(47.3978), Commands.MISSION_SET_HOME_LONGITUDE, Math.toRadians(8.5457))).getCode());
    }

    @Test
    public void directControlIsTakenButJoystickModeNeedsRemoteControlAllowed() throws Exception {
        final int deviceId = connectAircraftAndStation();
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.DIRECT_VEHICLE_CONTROL)).getCode());
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.DIRECT_PAYLOAD_CONTROL)).getCode());
        final Device_response joystick = station.command(deviceId, put(Commands.JOYSTICK));
        assertEquals(Status_code.STATUS_FAILED, joystick.getCode());
        // The refusal is identified by its status text, the remote_control_denied resource, not by
        // its code alone.
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.remote_control_denied), joystick.getStatus());
    }

    @Test
    public void obsoleteAndUnknownCommandsAreRefusedAndPayloadCommandsAccepted() throws Exception {
        final int deviceId = connectAircraftAndStation();
        final Device_response gpr = station.command(deviceId, put(Commands.GPR_RESTART));
        assertEquals(Status_code.STATUS_FAILED, gpr.getCode());
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.gpr_command_is_obsolete), gpr.getStatus());
        final Device_response unknown = station.command(deviceId, put(Commands.ACTIVE_TRACK));
        assertEquals(Status_code.STATUS_FAILED, unknown.getCode());
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.unsupported_command), unknown.getStatus());
        // The vehicle accepts a payload command; the payload controller, its communication off by
        // default, answers it failed, as it sends nothing.
        final Device_response payload = station.command(deviceId, Device_command.newBuilder().setCommandId(118));
        final Device_response payloadController = station.next(Vsm_message::hasDeviceResponse).getDeviceResponse();
        // The two codes are compared as a set, so either answer may come first. If both were OK
        // the set would shrink to {OK} and the test would fail.
        assertEquals(EnumSet.of(Status_code.STATUS_OK, Status_code.STATUS_FAILED), EnumSet.of(payload.getCode(), payloadController.getCode()));
    }

    @Test
    public void landingIsNotifiedToTheStation() throws Exception {
        final int deviceId = connectAircraftAndStation();
        station.command(deviceId, put(Commands.TAKEOFF));
        station.command(deviceId, put(Commands.LAND));
        // Runs the main-looper work that carries the landing notification before the station is
        // polled.
        ShadowLooper.idleMainLooper();
        final Vsm_message notification = station.next(m -> m.hasDeviceStatus() && m.getDeviceStatus().getStatusMessagesCount() > 0);
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.dji_shared_sys_msg_drone_flies_landing),
                notification.getDeviceStatus().getStatusMessages(0));
    }

    @Test
    public void flownMissionReportsItsProgressToTheStation() throws Exception {
        final int deviceId = uploadMission();
        // The first report goes out while the command is carried out; the station asks no answer.
        station.send(Vsm_message.newBuilder().setMessageId(4002).setDeviceId(deviceId).addDeviceCommands(put(Commands.AUTO)).build());
        status(R.string.vsm_to_ucs_wp_mission_waypoint_moving_to, 1);
        // The aircraft flies the route by itself, a waypoint a second. The aircraft's controller
        // names the reached waypoint by its index among the route's commands.
        status(R.string.vsm_to_ucs_wp_mission_waypoint_reached, 0);
        status(R.string.vsm_to_ucs_wp_mission_waypoint_reached, 1);
        status(R.string.sa_wp_mission_ended_as_reached);
        // The model's latitude in degrees equals the second, last waypoint of uploadMission once
        // the route has been flown.
        assertEquals(47.399, vehicleModelContainer.getVehicleModel().position.gps.latitude, 1e-9);
    }

    @Test
    public void flownMissionIsPausedAndResumed() throws Exception {
        final int deviceId = uploadMission();
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.AUTO)).getCode());
        // The operator is read from the MissionControl singleton, so state asserted on it is what
        // the station's commands changed.
        final WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.PAUSE)).getCode());
        assertEquals(WaypointMissionState.EXECUTION_PAUSED, operator.getCurrentState());
        status(R.string.sa_wp_mission_on_hold);
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.RESUME)).getCode());
        assertEquals(WaypointMissionState.EXECUTING, operator.getCurrentState());
        status(R.string.sa_wp_mission_running_resume);
        // The aircraft held while paused and flies the rest of the route once resumed.
        status(R.string.sa_wp_mission_ended_as_reached);
    }

    @Test
    public void figureAndThenAClickAndGoEachTakeThePlaceOfTheRunningGuidedFlight() throws Exception {
        final int deviceId = connectAircraftStationAndMissionController();
        station.command(deviceId, put(Commands.TAKEOFF));
        // The first click & go is running when the figure command arrives.
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, clickAndGo(47.398)).getCode());
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.FIGURE, Commands.FIGURE_TYPE, Figure.EIGHT.ordinal(),
                Commands.FIGURE_LATITUDE, Math.toRadians(47.398), Commands.FIGURE_LONGITUDE, Math.toRadians(8.546),
                Commands.FIGURE_ALTITUDE_AMSL, 530, Commands.FIGURE_ALTITUDE_ORIGIN, 500, Commands.FIGURE_WIDTH, 40,
                Commands.FIGURE_HEIGHT, 20, Commands.FIGURE_GROUND_SPEED, 5)).getCode());
        status(R.string.sa_figure_started);
        // The stopped click & go's finish came after the figure started, and the figure flies on.
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, clickAndGo(47.399)).getCode());
        assertEquals(WaypointMissionState.EXECUTING, MissionControl.getInstance().getWaypointMissionOperator().getCurrentState());
    }

    @Test
    public void clickAndGoTheAircraftRefusesLeavesTheStoppedFlightEndedAndTheNextIsTaken() throws Exception {
        final int deviceId = connectAircraftStationAndMissionController();
        station.command(deviceId, put(Commands.TAKEOFF));
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, clickAndGo(47.398)).getCode());
        // beyond the pole: the aircraft refuses the target once the running flight is stopped
        assertEquals(Status_code.STATUS_FAILED, station.command(deviceId, clickAndGo(114.6)).getCode());
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, clickAndGo(47.399)).getCode());
    }

    @Test
    public void routeUploadedInTheAirCountsFromTheTakeOffPointTheStationIsTold() throws Exception {
        final int deviceId = connectAircraftStationAndMissionController();
        station.command(deviceId, put(Commands.TAKEOFF));
        // Waits until telemetry reports the take-off latitude, 47.3977° in radians within 1e-9,
        // before uploading the route.
        station.next(m -> m.hasDeviceStatus() && m.getDeviceStatus().getTelemetryFieldsList().stream()
                .anyMatch(field -> field.getFieldId() == Telemetry.TAKEOFF_LATITUDE.id
                        && Math.abs(field.getValue().getDoubleValue() - Math.toRadians(47.3977)) < 1e-9));
        uploadMission(deviceId);
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, put(Commands.AUTO)).getCode());
    }

    @Test
    public void routeIsUploadedOnceAClickAndGoHasReachedItsTarget() throws Exception {
        final int deviceId = connectAircraftStationAndMissionController();
        station.command(deviceId, put(Commands.TAKEOFF));
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, clickAndGo(47.3978)).getCode());
        // The upload is attempted only after the station has been told the click & go reached its
        // target.
        status(R.string.sa_cng_mission_ended_as_reached);
        uploadMission(deviceId);
    }

    /**
     * Only the latitude varies between calls. Longitude 8.546°, altitudes 530 and 500 and speed 5
     * are the same for every target.
     */
    private static Device_command.Builder clickAndGo(double latitude) {
        return put(Commands.WAYPOINT, Commands.WAYPOINT_LATITUDE, Math.toRadians(latitude), Commands.WAYPOINT_LONGITUDE, Math.toRadians(8.546),
                Commands.WAYPOINT_ALTITUDE_AMSL, 530, Commands.WAYPOINT_ALTITUDE_ORIGIN, 500, Commands.WAYPOINT_GROUND_SPEED, 5);
    }

    @Test
    public void stationsPingIsLeftUnansweredAndTheLinkStays() throws Exception {
        final int deviceId = connectAircraftAndStation();
        // The protocol has no ping message: the station's keep-alive is a message without a command.
        station.send(Vsm_message.newBuilder().setMessageId(4000).setDeviceId(deviceId).setResponseRequired(true).build());
        station.send(Vsm_message.newBuilder().setMessageId(4001).setDeviceId(deviceId).setResponseRequired(true)
                .addDeviceCommands(put(Commands.CAMERA_TRIGGER)).build());
        // The first response the station reads belongs to 4001, which shows 4000 got none; the
        // link is still counted as connected.
        assertEquals(4001, station.next(Vsm_message::hasDeviceResponse).getMessageId());
        assertTrue(ucsConnector.hasConnectedApps());
    }

    @Test
    public void appAnswersTheStationsSearchWhenSsdpIsOn() throws Exception {
        // Read when the service discovery starts, 3 s after the connector.
        sharedPreferences().edit().putBoolean(BaseVsmAppPrefs.PREF_USE_SSDP_KEY, true).commit();
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        // An SSDP search for the ugcs:vsm service type, sent to loopback on the SSDP port.
        final byte[] search = "M-SEARCH * HTTP/1.1\r\nST: ugcs:vsm\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        // receive shrinks the packet's length to the size of the datagram it got. A length below
        // 512 therefore means an answer has arrived.
        final DatagramPacket reply = new DatagramPacket(new byte[512], 512);
        try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
            // Each receive waits 500 ms. Up to 20 timeouts, about 10 s, are allowed before the
            // assertion fails. That covers discovery starting after the connector.
            socket.setSoTimeout(500);
            // Searches until the first answer (the packet's length shrinks to it).
            for (int i = 0; reply.getLength() == 512; i++) {
                socket.send(new DatagramPacket(search, search.length, loopback, SsdpConstants.MULTICAST_PORT));
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    assertTrue("No answer to the search", i < 20);
                }
            }
        }
        // The expected Location points at the loopback address and the connector's TCP port.
        assertEquals("HTTP/1.1 200 OK\r\nST: ugcs:vsm\r\nUSN: DJI Android VSM\r\nLocation: tcp://" + loopback.getHostAddress() + ":"
                + ucsConnector.getConnectionPort() + "\r\n\r\n", new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
    }

    /** As connectAircraftAndStation, once the mission controller follows the aircraft's mission operator. */
    private int connectAircraftStationAndMissionController() throws Exception {
        final int deviceId = connectAircraftAndStation();
        // The aircraft's connection broadcast, which follows its event, links the mission
        // controller to the aircraft's mission operator on the main thread.
        for (int i = 0; i < 100 && !missionControllerLinked.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return deviceId;
    }

    private int uploadMission() throws Exception {
        return uploadMission(connectAircraftStationAndMissionController());
    }

    private int uploadMission(int deviceId) throws Exception {
        // MISSION_UPLOAD carries two MISSION_MOVE sub-commands, at 47.398°/8.546° and
        // 47.399°/8.547°, with altitudes 20 and 25. The route is expected to be accepted.
        final Device_command.Builder upload = put(Commands.MISSION_UPLOAD)
                .addSubCommands(put(Commands.MISSION_MOVE, Commands.MISSION_MOVE_LATITUDE, Math.toRadians(47.398),
                        Commands.MISSION_MOVE_LONGITUDE, Math.toRadians(8.546), Commands.MISSION_MOVE_ALTITUDE_AMSL, 20))
                .addSubCommands(put(Commands.MISSION_MOVE, Commands.MISSION_MOVE_LATITUDE, Math.toRadians(47.399),
                        Commands.MISSION_MOVE_LONGITUDE, Math.toRadians(8.547), Commands.MISSION_MOVE_ALTITUDE_AMSL, 25));
        assertEquals(Status_code.STATUS_OK, station.command(deviceId, upload).getCode());
        return deviceId;
    }

    /**
     * Waits for the station to get the notification of the string resource, running meanwhile what
     * waits on the main thread (the broadcasts that carry notifications, also those of the flight).
     */
    private void status(int text, Object... args) throws Exception {
        // The args fill the resource's format placeholders. For example, status(..._reached, 1)
        // expects the waypoint-reached text for index 1.
        final String expected = context.getString(text, args);
        // A 10 s deadline, checked at the start of each round. The main looper is idled before
        // every 50 ms poll, so notifications carried by broadcasts can be sent.
        final long deadline = System.currentTimeMillis() + 10000;
        Vsm_message message;
        do {
            assertTrue("No notification: " + expected, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            message = station.poll(50);
        } while (message == null || !(message.hasDeviceStatus() && message.getDeviceStatus().getStatusMessagesList().contains(expected)));
    }

    private SharedPreferences sharedPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Arguments alternate between key and value, with each value sent as a double. For example,
     * Figure.EIGHT.ordinal() is sent as that number in double form. An odd count fails at
     * argsAndValues[i + 1], and a key that is not a CommandArgKey fails the cast.
     */
    private static Device_command.Builder put(CommandKey command, Object... argsAndValues) {
        final Device_command.Builder builder = Device_command.newBuilder().setCommandId(command.id);
        for (int i = 0; i < argsAndValues.length; i += 2) {
            builder.addParameters(Parameter_field.newBuilder().setFieldId(((CommandArgKey) argsAndValues[i]).id)
                    .setValue(Field_value.newBuilder().setDoubleValue(((Number) argsAndValues[i + 1]).doubleValue())));
        }
        return builder;
    }
}
