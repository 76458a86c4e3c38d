/*
 * Drives a mission from ground-station commands to the SDK's waypoint operators under Robolectric,
 * and checks both what the aircraft gets and what the station hears back. Each test first calls
 * connect with a model. That builds the vehicle model, the flight-controller callback and the V1
 * or V2 mission controller, then wraps the controller in a VehicleCommandHandler. Commands are
 * Device_command protos built with command, put, move and curved, and run through process. Results
 * are read from the operator's loaded mission and from the local broadcasts that listen collects,
 * so every reader idles the main looper first.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.shared.file.DirectoryPath;
import com.dalrevo.android.shared.io.UgcsMissionReadWriter;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;
import com.dalrevo.android.shared.resources.AndroidResourcesAccessor;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.vsm.abstraction.command.VehicleCommandHandler;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.callback.MyFlightControllerUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionV1SpecificUtils;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionV2SpecificUtils;
import com.dalrevo.android.vsm.dji.gpr.implementation.DjiSdkConvertor;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.logic.UcsSender;
import com.dalrevo.android.vsm.dji.service.OriginLocationServiceImpl;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.drone.CameraController;
import com.dalrevo.android.vsm.drone.JoystickController;
import com.dalrevo.android.vsm.services.spatial.ElevationServiceImpl;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.common.gimbal.Rotation;
import dji.common.mission.waypointv2.Action.ActionTypes;
import dji.common.mission.waypointv2.Action.WaypointCameraActuatorParam;
import dji.common.mission.waypointv2.Action.WaypointV2Action;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionState;
import dji.common.product.Model;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import standin.dji.StandInDrone;
import standin.dji.StandInMissionFlight;
import standin.dji.StandInWaypointV2Operator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Behind the licence gate: the stand-in aircraft (a first-version waypoint operator) is the SDK's
 * product, and the station's mission commands go through the program's command handler to the
 * first-version mission controller.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionUploadTest {
    /**
     * Gives each test a fresh folder; connect hands a new subfolder to the elevation service, so
     * that service starts with no elevation data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application context, shared by the controller, resources, preferences and
     * broadcast manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the connected vehicle's model; connect fills it, and the tests read mission progress
     * (reached index, status) from it.
     */
    private final VehicleModelContainer vehicleModelContainer = new VehicleModelContainer();
    /**
     * Every intent the receiver in listen caught, in arrival order; reasons and last scan it, and
     * last depends on that order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final AndroidResourcesAccessor resources = new AndroidResourcesAccessor(context);
    /**
     * The same instance is given to the callback and controller, so their broadcasts reach the
     * receiver registered in listen.
     */
    private final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
    /**
     * The first-version operator from MissionControl, fetched after the reset in listen; the V2
     * test fetches its own operator.
     */
    private WaypointMissionOperator operator;
    /**
     * Set by connect; its class follows the model given there.
     */
    private AbstractDroneMissionController controller;
    /**
     * Set by connect after the controller exists; process runs every command through it.
     */
    private VehicleCommandHandler handler;

    /**
     * Runs before each test, so every test starts from reset StandInDrone state, with an empty
     * broadcast list and a listening receiver.
     */
    @Before
    public void listen() {
        // Resets first, so that the operator fetched below and the aircraft that connect builds
        // carry nothing over from a previous test.
        StandInDrone.resetStandIn();
        // The test flies the aircraft itself, a waypoint a standInReachNextWaypoint() call.
        StandInMissionFlight.setPeriodMillis(0);
        operator = MissionControl.getInstance().getWaypointMissionOperator();
        // Only upload progress, control-mode changes, reached waypoints and unknown-elevation
        // refusals are caught; no other broadcast lands in the list.
        final IntentFilter filter = new IntentFilter(VehicleEventKey.MissionUploadProgress.KEY);
        filter.addAction(VehicleEventKey.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED);
        filter.addAction(VehicleEventKey.MISSION_WP_REACHED);
        filter.addAction(VehicleEventKey.UPLOAD_UNKNOWN_ELEVATION);
        // Keeps each intent whole; sorting by action or extra is left to reasons and last.
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Connects a stand-in aircraft of the model and its mission controller, as the aircraft's
     * bridge does: V2 for the Matrice 300 RTK, else the first version.
     */
    private void connect(Model model) throws Exception {
        final StandInDrone drone = new StandInDrone(model, "Stand-in Camera", 47.3977, 8.5456);
        // Registers the aircraft with the SDK; the manager callback is a no-op proxy because no
        // test checks its events.
        drone.connect(noop(DJISDKManager.SDKManagerCallback.class, null));
        // Takes the drone type from the connected aircraft's model, so the vehicle model matches
        // the aircraft the controller will use.
        vehicleModelContainer.connect(ModelUtils.generateDroneType(drone.aircraft().getModel()), StandInDrone.SERIAL_NUMBER);
        // Shares the container and broadcast manager with the controller, so state it writes from
        // the aircraft is what the controller and the tests read.
        final MyFlightControllerUpdateCallback flightControllerCallback = new MyFlightControllerUpdateCallback(vehicleModelContainer, null, lbm);
        flightControllerCallback.setUpKeyListeners();

        // One preferences object fills the payload controller's slot and both preference slots of
        // the mission controller.
        final DjiVsmPrefs prefs = new DjiVsmPrefs(context);
        // The payload controller's messaging and task parts are no-op proxies; only its convertor,
        // preferences, container and resources do real work.
        final PayloadController skyhub = new PayloadController(new DjiSdkConvertor(), noop(OnboardMessageSender.class, null),
                noop(OnboardMessageReceiver.class, null), noop(UcsSender.class, null), noop(AbstractProtoTask.TaskSupport.class, null),
                prefs, vehicleModelContainer, null, resources);
        // The controller reaches the aircraft through this bridge: noop makes getAircraftInstance
        // answer the connected aircraft, and every other call answer a default.
        final DroneBridge bridge = noop(DroneBridge.class, drone.aircraft());
        final MissionProxy missionProxy = new MissionProxy(context, new UgcsMissionReadWriter(context));
        // The service is rooted in an empty temporary folder, so it has no ground elevation for
        // any point, which the refusal test relies on.
        final ElevationServiceImpl elevation = new ElevationServiceImpl(folder.newFolder());
        // Both handler slots of the notification manager use the main looper, which process,
        // reasons and last drive by idling it.
        final Handler main = new Handler(Looper.getMainLooper());
        final NotificationManager notifications = new NotificationManager(main, main, null, context);
        // Model.MATRICE_300_RTK gets the V2 controller with V2 mission utils, and every other
        // model gets V1; otherwise the arguments match, with the camera service as a no-op proxy.
        controller = model == Model.MATRICE_300_RTK
                ? new DroneMissionControllerDjiImplV2(context, vehicleModelContainer, bridge, lbm, prefs, notifications, missionProxy, prefs,
                new OriginLocationServiceImpl(context), elevation, flightControllerCallback, new DjiMissionV2SpecificUtils(),
                noop(CameraService.class, null), skyhub)
                : new DroneMissionControllerDjiImplV1(context, vehicleModelContainer, bridge, lbm, prefs, notifications, missionProxy, prefs,
                new OriginLocationServiceImpl(context), elevation, flightControllerCallback, new DjiMissionV1SpecificUtils(),
                noop(CameraService.class, null), skyhub);
        // Delivered straight to the controller rather than broadcast, so it has handled the
        // connection before any command is processed.
        controller.onBroadcastReceive(new Intent(VehicleEventKey.VEHICLE_CONNECTION_CHANGE));
        // Built last because it wraps the finished controller; the joystick and camera controllers
        // are no-op proxies.
        handler = new VehicleCommandHandler(context, controller, noop(JoystickController.class, null), noop(CameraController.class, null));
    }

    /**
     * Covers the whole V1 path: upload, start, then three waypoints reached one by one until the
     * route ends.
     */
    @Test
    public void receivedMissionIsUploadedToTheAircraftAndTheStationFollowsItsProgress() throws Exception {
        connect(StandInDrone.DEFAULT_MODEL);
        // Sub-commands are read in order, and the asserts show that an action attaches to the move
        // before it: the pitch lands on waypoint 0 and the wait on waypoint 1.
        final Device_command.Builder upload = command(Commands.MISSION_UPLOAD)
                .addSubCommands(put(command(Commands.MISSION_SET_SPEED), Commands.MISSION_SET_SPEED_GROUND_SPEED, 5))
                .addSubCommands(move(47.3980, 8.5460, 20))
                .addSubCommands(put(command(Commands.MISSION_PAYLOAD_CONTROL), Commands.MISSION_PAYLOAD_CONTROL_PITCH, Math.toRadians(-30)))
                .addSubCommands(move(47.3990, 8.5470, 25))
                .addSubCommands(put(command(Commands.MISSION_WAIT), Commands.MISSION_WAIT_TIME, 2))
                .addSubCommands(move(47.4000, 8.5480, 25));

        // Returns only after the handler answers; a refusal would throw here and fail the test.
        process(upload.build());

        final WaypointMission loaded = operator.getLoadedMission();
        assertEquals(WaypointMissionState.READY_TO_EXECUTE, operator.getCurrentState());
        // Three moves give three waypoints, and the speed sub-command becomes an auto flight speed
        // of 5.
        assertEquals(3, loaded.getWaypointCount());
        assertEquals(5, loaded.getAutoFlightSpeed(), 1e-6);
        final List<Waypoint> waypoints = loaded.getWaypointList();
        assertEquals(20, waypoints.get(0).altitude, 1e-6);
        // The pitch went in as toRadians(-30) and comes out as a GIMBAL_PITCH action of -30, back
        // in degrees.
        assertEquals(new WaypointAction(WaypointActionType.GIMBAL_PITCH, -30), waypoints.get(0).waypointActions.get(0));
        // A wait of 2 becomes STAY 2000, so seconds turn into milliseconds.
        assertEquals(new WaypointAction(WaypointActionType.STAY, 2000), waypoints.get(1).waypointActions.get(0));
        assertTrue(reasons().contains(VehicleEventKey.ModeChangeReason.ROUTE_UPLOADED));
        // The last upload-progress broadcast must report its phase as exactly complete (1).
        assertEquals(1f, VehicleEventKey.MissionUploadProgress.fromIntent(last(VehicleEventKey.MissionUploadProgress.KEY)).getPhaseProgress(), 0);
        // The upload writes the route file in the folder the app named at its start.
        final File[] routeFiles = new File(DirectoryPath.getNativeRoutePath(context)).listFiles((dir, name) -> name.endsWith(".ugcsnr"));
        assertEquals(1, routeFiles.length);
        assertTrue(routeFiles[0].length() > 0);

        // AUTO starts the loaded route; ROUTE_STARTED is read from the collected mode-change
        // broadcasts.
        process(command(Commands.AUTO).build());
        assertTrue(reasons().contains(VehicleEventKey.ModeChangeReason.ROUTE_STARTED));
        // With the period set to 0 in listen, the aircraft only advances on each
        // standInReachNextWaypoint call.
        operator.standInReachNextWaypoint();
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        // Indices count from 0: after the first reach the model holds 0, and after the third it
        // holds 2, the last of three.
        assertEquals(0, vm.missionInfo.getReachedWpIndex());
        operator.standInReachNextWaypoint();
        operator.standInReachNextWaypoint();
        assertEquals(2, vm.missionInfo.getReachedWpIndex());
        // Reaching the final waypoint must end the mission both in the vehicle model and in the
        // broadcast reasons.
        assertEquals(MissionStatusType.ENDED, vm.missionInfo.getMissionStatus());
        assertTrue(reasons().contains(VehicleEventKey.ModeChangeReason.ROUTE_ENDED));
        assertTrue(last(VehicleEventKey.MISSION_WP_REACHED) != null);
    }

    /**
     * Runs the same flow on Model.MATRICE_300_RTK, where the V2 controller turns sub-commands into
     * V2 actions.
     */
    @Test
    public void receivedMissionIsUploadedToTheV2OperatorWithItsActions() throws Exception {
        connect(Model.MATRICE_300_RTK);
        // Cast for standInLoadedActions and standInReachNextWaypoint, which the asserts below
        // need.
        final StandInWaypointV2Operator v2 = (StandInWaypointV2Operator) MissionControl.getInstance().getWaypointMissionV2Operator();
        final Device_command.Builder upload = command(Commands.MISSION_UPLOAD)
                .addSubCommands(move(47.3980, 8.5460, 20))
                .addSubCommands(put(command(Commands.MISSION_SET_HEADING), Commands.MISSION_SET_HEADING_HEADING, Math.PI / 2))
                .addSubCommands(put(command(Commands.MISSION_CAMERA_TRIGGER), Commands.MISSION_CAMERA_TRIGGER_TRIGGER_STATE, 2))
                .addSubCommands(move(47.3990, 8.5470, 25))
                .addSubCommands(put(put(command(Commands.MISSION_CAMERA_SERIES_BY_TIME), Commands.MISSION_CAMERA_SERIES_BY_TIME_PERIOD, 2.5),
                        Commands.MISSION_CAMERA_SERIES_BY_TIME_COUNT, 4))
                .addSubCommands(put(command(Commands.MISSION_PAYLOAD_CONTROL), Commands.MISSION_PAYLOAD_CONTROL_PITCH, Math.toRadians(-45)))
                .addSubCommands(put(command(Commands.MISSION_CAMERA_SERIES_BY_DISTANCE), Commands.MISSION_CAMERA_SERIES_BY_DISTANCE_DISTANCE, 10))
                .addSubCommands(move(47.4000, 8.5480, 25));

        process(upload.build());

        final WaypointV2Mission loaded = v2.getLoadedMission();
        assertEquals(WaypointV2MissionState.READY_TO_EXECUTE, v2.getCurrentState());
        assertEquals(3, loaded.getWaypointCount());
        assertEquals(25, loaded.getWaypointList().get(2).getAltitude(), 1e-6);
        // Each waypoint: stop on reaching it, its chain of actions, fly on; the first one turns the
        // aircraft and takes a photo, the second one starts a photo series, turns the gimbal and
        // from there takes a photo each 10 m.
        final List<WaypointV2Action> actions = v2.standInLoadedActions();
        // The count of 11 fits the pattern above: waypoint 0 gives stop, yaw, photo, fly on (0 to
        // 3); waypoint 1 gives stop, series, gimbal, distance trigger, fly on (4 to 8); waypoint 2
        // gives stop, fly on (9, 10).
        assertEquals(11, actions.size());
        // A heading of PI/2 radians becomes a yaw angle of 90.
        assertEquals(90, actions.get(1).getActuator().getAircraftControlActuatorParam().getRotateYawParam().getYawAngle(), 1e-6);
        assertEquals(ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO, actions.get(2).getActuator().getCameraActuatorParam().getCameraOperationType());
        // A period of 2.5 and a count of 4 reach the interval-shoot parameters unchanged.
        final WaypointCameraActuatorParam series = actions.get(5).getActuator().getCameraActuatorParam();
        assertEquals(ActionTypes.CameraOperationType.START_INTERVAL_SHOOT, series.getCameraOperationType());
        assertEquals(4, series.getStartIntervalShootParam().getShootCount());
        assertEquals(2.5, series.getStartIntervalShootParam().getShootInterval(), 1e-6);
        // The pitch went in as toRadians(-45) and must come out as -45.
        final Rotation gimbal = actions.get(6).getActuator().getGimbalActuatorParam().getRotation();
        assertEquals(-45, gimbal.getPitch(), 1e-6);
        // Shooting by distance becomes an interval trigger of type DISTANCE every 10, starting at
        // waypoint index 1, where its sub-command sat.
        assertEquals(ActionTypes.ActionIntervalType.DISTANCE, actions.get(7).getTrigger().getIntervalTriggerParam().getType());
        assertEquals(10, actions.get(7).getTrigger().getIntervalTriggerParam().getInterval(), 1e-6);
        assertEquals(1, actions.get(7).getTrigger().getIntervalTriggerParam().getStartIndex());
        assertTrue(reasons().contains(VehicleEventKey.ModeChangeReason.ROUTE_UPLOADED));

        // Each heading for a waypoint is told once.
        final List<Integer> movingTo = new ArrayList<>();
        // Collects each waypoint index the controller reports as the next target.
        controller.addOnDroneStartsMoovingToWpListener((routeId, wpIndex) -> movingTo.add(wpIndex));
        process(command(Commands.AUTO).build());
        v2.standInReachNextWaypoint();
        assertEquals(0, vehicleModelContainer.getVehicleModel().missionInfo.getReachedWpIndex());
        // AUTO reports 0, and reaching waypoint 0 reports 1; a repeated index would lengthen the
        // list and fail the equality.
        assertEquals(List.of(0, 1), movingTo);
    }

    /**
     * Checks that the requested corner radii are cut down to fit a short last leg.
     */
    @Test
    public void curvedMissionEndingInAStopAndTurnFitsTheCornersOfItsLastLeg() throws Exception {
        connect(StandInDrone.DEFAULT_MODEL);
        // two curved waypoints, then a stop-and-turn about 5 m after the second one
        final Device_command.Builder upload = command(Commands.MISSION_UPLOAD)
                .addSubCommands(curved(move(47.3980, 8.5460, 20), 10))
                .addSubCommands(curved(move(47.3990, 8.5470, 20), 10))
                .addSubCommands(move(47.399045, 8.5470, 20));

        process(upload.build());

        final List<Waypoint> waypoints = operator.getLoadedMission().getWaypointList();
        assertEquals(3, waypoints.size());
        // The last leg joins waypoints whose latitudes differ by 0.000045 degrees, about 5 m,
        // while each curved move asked for a radius of 10.
        final double lastLeg = MathUtils.getDistance2D(waypoints.get(1).coordinate.getLatitude(), waypoints.get(1).coordinate.getLongitude(),
                waypoints.get(2).coordinate.getLatitude(), waypoints.get(2).coordinate.getLongitude());
        // the corner circles of the last leg leave at least 0.1 m between them
        final double radii = waypoints.get(1).cornerRadiusInMeters + waypoints.get(2).cornerRadiusInMeters;
        // With 10 + 10 requested on about 5 m, the radii must have been reduced so that 0.1 m
        // stays between the circles, with 1e-4 of rounding slack.
        assertTrue(radii + " m of corners on a " + lastLeg + " m leg", radii <= lastLeg - 0.1 + 1e-4);
    }

    /**
     * Two refusals: a one-waypoint route, and altitudes that need unknown ground elevation.
     */
    @Test
    public void missionTheRulesRefuseIsAnsweredWithTheError() throws Exception {
        connect(StandInDrone.DEFAULT_MODEL);
        final Device_command.Builder oneWaypoint = command(Commands.MISSION_UPLOAD).addSubCommands(move(47.3980, 8.5460, 20));
        // A route with a single move must make process throw.
        assertThrows(VsmException.class, () -> process(oneWaypoint.build()));

        // Altitudes above the station's origin need the ground elevation of the take-off point,
        // and there is no elevation data.
        final Device_command.Builder aboveOrigin = put(command(Commands.MISSION_UPLOAD), Commands.MISSION_UPLOAD_ALTITUDE_ORIGIN, 400)
                .addSubCommands(move(47.3980, 8.5460, 420))
                .addSubCommands(move(47.3990, 8.5470, 425));
        final VsmException refusal = assertThrows(VsmException.class, () -> process(aboveOrigin.build()));
        // The message must be the localized unknown-elevation string, read through the context's
        // resources.
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.mission_upload_failure_unknown_elevation), refusal.getMessage());
        assertTrue(last(VehicleEventKey.UPLOAD_UNKNOWN_ELEVATION) != null);
        // A refused upload leaves the operator with no loaded mission.
        assertNull(operator.getLoadedMission());
    }

    /**
     * The command runs as the station's connector runs it; the main looper runs what the
     * controller hands to the main thread until the command has its answer.
     */
    private Object process(Device_command command) throws Exception {
        // The unconfined dispatcher with DEFAULT start runs handler.process on the calling thread
        // up to its first suspension; the rest resumes through work posted to the main looper.
        final Deferred<Object> result = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> handler.process(command, continuation));
        // Idles the main looper at most 100 times and stops as soon as the deferred completes.
        for (int i = 0; i < 100 && !result.isCompleted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Rethrows the command's own exception, so assertThrows sees the VsmException itself.
        if (result.getCompletionExceptionOrNull() != null) {
            throw (Exception) result.getCompletionExceptionOrNull();
        }
        // One more idle delivers broadcasts sent while the answer was produced, before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // getCompleted throws if the deferred is still unfinished, so a command that outlasted the
        // 100 passes fails here.
        return result.getCompleted();
    }

    private List<VehicleEventKey.ModeChangeReason> reasons() {
        // LocalBroadcastManager delivers through the main looper, so idling first moves pending
        // intents into the list.
        shadowOf(Looper.getMainLooper()).idle();
        final List<VehicleEventKey.ModeChangeReason> reasons = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // -1 marks intents without a reason, such as progress or reached-waypoint broadcasts;
            // the stored int is a ModeChangeReason ordinal.
            final int ordinal = intent.getIntExtra(VehicleEventKey.CONTROL_MODE_CHANGE_REASON, -1);
            if (ordinal >= 0) {
                reasons.add(VehicleEventKey.ModeChangeReason.values()[ordinal]);
            }
        }
        return reasons;
    }

    /**
     * Returns the last intent with the action, or null if none came; each later match replaces the
     * earlier one in the scan.
     */
    private Intent last(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private static Device_command.Builder command(CommandKey key) {
        // Returns a builder holding only the command id; parameters and sub-commands are added to
        // it afterwards.
        return Device_command.newBuilder().setCommandId(key.id);
    }

    /**
     * Every parameter is sent as a double, so a count of 4 goes as 4.0; the same builder is
     * returned so that calls can nest.
     */
    private static Device_command.Builder put(Device_command.Builder builder, CommandArgKey arg, double value) {
        return builder.addParameters(Parameter_field.newBuilder().setFieldId(arg.id)
                .setValue(Field_value.newBuilder().setDoubleValue(value)));
    }

    /**
     * Latitude and longitude are taken in degrees and sent in radians; the altitude is sent as
     * given.
     */
    private static Device_command.Builder move(double latitude, double longitude, double altitudeAmsl) {
        final Device_command.Builder move = put(command(Commands.MISSION_MOVE), Commands.MISSION_MOVE_LATITUDE, Math.toRadians(latitude));
        put(move, Commands.MISSION_MOVE_LONGITUDE, Math.toRadians(longitude));
        return put(move, Commands.MISSION_MOVE_ALTITUDE_AMSL, altitudeAmsl);
    }

    private static Device_command.Builder curved(Device_command.Builder move, double cornerRadius) {
        // Adds a turn type and a corner radius to the given move builder, which it changes and
        // returns.
        return put(put(move, Commands.MISSION_MOVE_TURN_TYPE, VsmDefinitionsProto.Turn_type.TURN_TYPE_STRAIGHT_VALUE),
                Commands.MISSION_MOVE_CORNER_RADIUS, cornerRadius);
    }

    /**
     * A host part outside this test's subject: every call does nothing and answers a default (an
     * interface answers another such part); getAircraftInstance answers the given aircraft.
     */
    @SuppressWarnings("unchecked")
    private static <T> T noop(Class<T> type, Object aircraft) {
        // Proxy.newProxyInstance accepts only interfaces, so every type passed to noop must be
        // one.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            final Class<?> returnType = method.getReturnType();
            // Checked before the return type, so getAircraftInstance answers the aircraft even
            // when its return type is an interface.
            if (method.getName().equals("getAircraftInstance")) {
                return aircraft;
            } else if (returnType.isInterface()) {
                // The nested proxy gets a null aircraft, so its own getAircraftInstance answers
                // null.
                return noop(returnType, null);
            } else if (returnType.isPrimitive() && returnType != void.class) {
                // The element of a new one-element array is the type's zero value, such as 0, 0.0
                // or false.
                return Array.get(Array.newInstance(returnType, 1), 0);
            }
            // Void methods and class or array results get null, so toString on one of these
            // proxies also answers null.
            return null;
        });
    }
}
