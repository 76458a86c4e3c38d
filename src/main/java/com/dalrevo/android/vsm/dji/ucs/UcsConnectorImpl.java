/*
 * Connects the DJI-side vehicle model to a UCS peer by extending VsmToUcsConnectorBase with a
 * port, a lifecycle listener and broadcast handling. SSDP discovery follows the connector's start
 * and stop, and a timer calls sendTelemetry on a fixed schedule from construction onward. Local
 * broadcast intents become UCS notifications, and a control-mode broadcast also triggers a chain
 * of updates. That chain copies guided and figure targets into the VehicleModel, derives integer
 * control and flight modes and an autopilot status from its mission info, and then recomputes
 * which commands the UCS may offer. The static helpers keep no state of their own and work only on
 * the VehicleModel passed to them.
 */
package com.dalrevo.android.vsm.dji.ucs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.connector.vsm.VsmToUcsConnectorBase;
import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.DroneControlModeType;
import com.dalrevo.android.model.vehicle.type.GuidedMissionStatusType;
import com.dalrevo.android.model.vehicle.type.GuidedTarget;
import com.dalrevo.android.model.vehicle.type.IsCommandAvailable;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;
import com.dalrevo.android.model.vehicle.variables.Capabilities;
import com.dalrevo.android.model.vehicle.variables.MissionInfo;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;

import dji.keysdk.FlightControllerKey;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Supplies the DJI-specific parts of the connector, namely the acceptor port, the lifecycle
 * callbacks and the handling of broadcast actions; sendTelemetry, sendNotificationToUcs, WORKER
 * and vmContainer are inherited from the base class.
 */
public class UcsConnectorImpl extends VsmToUcsConnectorBase {

    /**
     * getInstance returns the process-wide instance, so receivers registered with it anywhere in
     * the app get the connection-change broadcast sent below.
     */
    private final LocalBroadcastManager lbm;

    /**
     * Read lazily: the port whenever the base asks for it, and the SSDP flag only when the delayed
     * start task actually runs.
     */
    private final BaseVsmAppPrefs prefs;
    /**
     * Started after a delay once the connector starts, and stopped directly when it stops.
     */
    private final SsdpListenerImpl ssdpListener;

    /**
     * The same container passed to the base constructor, used here to fetch the current
     * VehicleModel and to feed home-position telemetry back in.
     */
    private final VehicleModelContainer vehicleModelContainer;
    /**
     * Queried on each control-mode update for the main camera, which decides whether the camera
     * trigger command is offered.
     */
    private final CameraService cameraService;

    /**
     * Registers the lifecycle listener and starts the telemetry timer right away, so sendTelemetry
     * calls begin two seconds after construction, independent of the connector's start and stop
     * callbacks.
     */
    public UcsConnectorImpl(Context context,
                            VehicleModelContainer container,
                            BaseVsmAppPrefs prefs,
                            SsdpListenerImpl ssdpListener,
                            PeerInfo staticPeerInfo,
                            CameraService cameraService) {

        super(staticPeerInfo, container, context);

        vehicleModelContainer = container;

        lbm = LocalBroadcastManager.getInstance(mContext);

        this.prefs = prefs;
        this.ssdpListener = ssdpListener;
        this.cameraService = cameraService;

        setVsmToUcsConnectorListener(new VsmToUcsConnector.VsmToUcsConnectorListener() {
            @Override
            public void onVsmToUcsConnectorStarted() {

                // start ssdp 3 seconds after the connector has started
                Runnable run = () -> {
                    // The preference is checked when the task fires, not when the connector
                    // starts, so a change made within those three seconds still counts; with it
                    // off, nothing is started.
                    if (UcsConnectorImpl.this.prefs.isUseSsdp()) {
                        UcsConnectorImpl.this.ssdpListener.startSsdp();
                    }
                };
                // A one-shot delayed task on the inherited WORKER; it is not repeated.
                WORKER.schedule(run, 3, TimeUnit.SECONDS);
            }

            @Override
            public void onVsmToUcsConnectorStopped() {
                // Called whether or not the preference had allowed SSDP to start.
                UcsConnectorImpl.this.ssdpListener.stopSsdp();
            }

            @Override
            public void onConnectionsChanged() {
                // The intent carries only the action and no extras.
                lbm.sendBroadcast(
                        new Intent("com.dalrevo.android.connector.vsm.VsmToUcsConnector.UCS_CONNECTION_CHANGE"));
            }
        });

        // we send telemetry each 200ms, starting after 2s
        TimerTask command = new TimerTask() {
            @Override
            public void run() {
                 // Runs on the Timer's own background thread, not on the main thread or the
                 // caller's thread.
                 sendTelemetry(null, false);
            }
        };
        // This overload of schedule is fixed-delay: each run is timed from the actual start of the
        // previous one, so a slow send pushes later runs back instead of causing catch-up bursts.
        new Timer().schedule(command, 2000, 200);

    }

    @Override
    protected int getPreferedAcceptorPort() {
        // Read from preferences on every call rather than cached here.
        return prefs.getUcsConnectorPort();
    }

    /**
     * Dispatches on the intent action; a null action and unknown actions are ignored. The model is
     * fetched once up front and may be null, in which case branches that need it skip their model
     * work, though the mode-change notification is still sent.
     */
    @Override
    public void onBroadcastReceive(Intent intent) {
        final String action = intent.getAction();

        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();

        if (action != null)
            switch (action) {
                // notify UCS of the control mode change reason
                case "com.dalrevo.android.model.vehicle.event.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED":
                    // The reason arrives as an enum ordinal, with -1 meaning absent; a
                    // non-negative value must lie within the range of ModeChangeReason values for
                    // the array lookup to succeed, e.g. 0 selects the first constant.
                    final int ordinal = intent.getIntExtra("com.dalrevo.android.model.vehicle.event.param.CONTROL_MODE_CHANGE_REASON", -1);
                    final VehicleEventKey.ModeChangeReason reason = ordinal >= 0
                            ? VehicleEventKey.ModeChangeReason.values() [ordinal]
                            : null;

                    // Reasons without a case here send no notification, but the model updates
                    // below still run.
                    if (reason != null)
                        switch (reason) {
                            case GO_HOME:
                                sendNotificationToUcs(null, mContext.getString(R.string.dji_shared_sys_msg_drone_flies_home));
                                break;
                            case AUTO_LANDING:
                                sendNotificationToUcs(null, mContext.getString(R.string.dji_shared_sys_msg_drone_flies_auto_landing));
                                break;
                            case LANDING:
                                sendNotificationToUcs(null, mContext.getString(R.string.dji_shared_sys_msg_drone_flies_landing));
                                break;

                            case CNG_STARTED:
                                sendNotificationToUcs(null, mContext.getString(R.string.sa_cng_mission_running));
                                break;
                            case CNG_ENDED: {
                                final String message = mContext.getString(R.string.sa_cng_mission_ended_as_reached);
                                sendNotificationToUcs(null, message);
                            } break;
                            case CNG_CANCELED: {
                                final String message = mContext.getString(R.string.sa_cng_mission_ended_as_canceled);
                                sendNotificationToUcs(null, message);
                            } break;

                            case FIGURE_STARTED:
                                final String figureStartedMsg = mContext.getString(R.string.sa_figure_started);
                                sendNotificationToUcs(null, figureStartedMsg);
                                break;

                            case FIGURE_FINISHED:
                                final String figureEndedMsg = mContext.getString(R.string.sa_figure_finished);
                                sendNotificationToUcs(null, figureEndedMsg);
                                break;

                            case ROUTE_STARTED:
                                sendNotificationToUcs(null, mContext.getString(R.string.sa_wp_mission_running_start));
                                break;
                            case ROUTE_RESUMED:
                                sendNotificationToUcs(null, mContext.getString(R.string.sa_wp_mission_running_resume));
                                break;
                            case ROUTE_ENDED: {
                                final String message = mContext.getString(R.string.sa_wp_mission_ended_as_reached);
                                sendNotificationToUcs(null, message);
                            } break;
                            case ROUTE_CANCELED: {
                                final String message = mContext.getString(R.string.sa_wp_mission_ended_as_canceled);
                                sendNotificationToUcs(null, message);
                            } break;
                            case ROUTE_PAUSED:
                                sendNotificationToUcs(null, mContext.getString(R.string.sa_wp_mission_on_hold));
                                break;
                        }

                    // Guided and figure fields are refreshed first, before the modes and command
                    // flags are derived.
                    if (vehicleModel != null) {
                        updateGuided(vehicleModel);
                    }

                    if (vehicleModel != null) {
                        final DroneControlModeType controlMode = vehicleModel.missionInfo.getDroneControlModeType();
                        final MissionStatusType missionStatus = vehicleModel.missionInfo.getMissionStatus();
                        final GuidedMissionStatusType guidedMissionStatus = vehicleModel.missionInfo.getGuidedMissionStatus();
                        final GuidedTarget guidedTarget = vehicleModel.missionInfo.getGuidedTarget();

                        // Example: GUIDED with a FIGURE target gives control mode 5 here, and
                        // flight mode 5 only if the guided mission status is RUNNING.
                        vehicleModel.setControlMode(controlMode(controlMode, guidedTarget));
                        vehicleModel.setFlightMode(flightMode(controlMode, missionStatus, guidedMissionStatus, guidedTarget));
                        vehicleModel.setAutopilotStatus(autopilotStatus(vehicleModel));
                        // getMainCamera may yield null; UpdateCommandAvailability then turns the
                        // camera trigger off.
                        UpdateCommandAvailability(vehicleModel, cameraService.getMainCamera());
                    }

                    break;

                case "com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED":
                    // Looks the model up again through the inherited vmContainer; the message
                    // reflects isSimulatorMode at the moment the broadcast is received.
                    VehicleModel vm = vmContainer.getVehicleModel();
                    if (vm != null) {
                        sendNotificationToUcs(null, mContext.getString(vm.vehicleState.isSimulatorMode
                                ? R.string.dji_shared_sys_msg_simulator_on
                                : R.string.dji_shared_sys_msg_simulator_off));
                    }
                    break;
                case "com.dalrevo.android.model.vehicle.event.MOTOR_TURNED_ON":
                    // A warning goes out only when the model is known and smart RTH is off at
                    // motor start; with smart RTH on, nothing is sent.
                    if (vehicleModel != null && !vehicleModel.failsafe.smartRth) {
                        sendNotificationToUcs(null,
                            mContext.getString(R.string.notification_warning_smart_rth_off),
                            VsmDefinitionsProto.Severity_code.SEVERITY_WARN);
                    }
                    break;
                case "com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG":
                    // Only messages flagged for the UCS are forwarded; the flag defaults to false,
                    // and a missing text extra sends nothing.
                    if (intent.getBooleanExtra("com.dalrevo.android.vsm.utils.param.NOTIFY_UCS", false)) {
                        final String message = intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE");
                        if (message != null) {
                            sendNotificationToUcs(null, message);
                        }
                    }
                    break;
                case "com.dalrevo.android.model.vehicle.event.VISION_DETECTOR_SENSOR":
                    // Uses a plain "message" extra key, unlike the namespaced keys of the other
                    // actions; a null value sends nothing.
                    final String message = intent.getStringExtra("message");
                    if (message != null) {
                        sendNotificationToUcs(null, message);
                    }
                    break;
                case "com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED":
                    if (vehicleModel != null) {
                        // Feeds the model's home coordinates back into the container as telemetry
                        // updates under the DJI flight-controller home latitude and longitude
                        // keys.
                        vehicleModelContainer.TelemetryUpdated(FlightControllerKey.HOME_LOCATION_LATITUDE, vehicleModel.home.latitude);
                        vehicleModelContainer.TelemetryUpdated(FlightControllerKey.HOME_LOCATION_LONGITUDE, vehicleModel.home.longitude);
                    }
                    break;
            }
    }

    /**
     * Turns each MissionInfo or Capabilities check into a boolean flag on the model: only
     * IsCommandAvailable.YES yields true and any other result yields false. Click-and-go, waypoint
     * and calibration figure share the same guided-mode check, so those three flags always match.
     */
    private static void UpdateCommandAvailability(VehicleModel vehicleModel, Camera camera) {
        DroneControlModeType controlMode = vehicleModel.missionInfo.getDroneControlModeType();
        MissionStatusType missionStatus = vehicleModel.missionInfo.getMissionStatus();
        GuidedMissionStatusType guidedStatus = vehicleModel.missionInfo.getGuidedMissionStatus();

        vehicleModel.setCommandReturnHome(MissionInfo.isGoHomeAvailable(vehicleModel) == IsCommandAvailable.YES);
        vehicleModel.setCommandManual(MissionInfo.isManualModeAvailable(controlMode) == IsCommandAvailable.YES);
        vehicleModel.setCommandAuto(MissionInfo.isAutoModeAvailable(controlMode, missionStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandPause(MissionInfo.isHoldAvailable(controlMode, missionStatus, guidedStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandResume(MissionInfo.isContinueAvailable(controlMode, missionStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandClickAndGo(MissionInfo.isGuidedModeAvailable(vehicleModel, controlMode, missionStatus, guidedStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandWaypoint(MissionInfo.isGuidedModeAvailable(vehicleModel, controlMode, missionStatus, guidedStatus) == IsCommandAvailable.YES);
        vehicleModel.setCalibrationFigureAvailability(MissionInfo.isGuidedModeAvailable(vehicleModel, controlMode, missionStatus, guidedStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandMissionUpload(MissionInfo.isMissionUploadAvailable(vehicleModel, controlMode, missionStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandMissionSetHome(MissionInfo.isSetHomeAvailable(vehicleModel, controlMode, missionStatus) == IsCommandAvailable.YES);
        vehicleModel.setCommandJoystick(MissionInfo.isJoystickModeAvailable(vehicleModel) == IsCommandAvailable.YES);
        // Direct control depends on the mode alone and is true only in JOYSTICK.
        vehicleModel.setCommandDirectVehicleControl(controlMode == DroneControlModeType.JOYSTICK);
        // When the vehicle cannot land, the land flag is not written at all and keeps its previous
        // value; takeoff below works the same way.
        if (vehicleModel.capabilities.canLand()) {
            vehicleModel.setCommandLand(Capabilities.isLandAvailable(vehicleModel) == IsCommandAvailable.YES);
        }
        if (vehicleModel.capabilities.canTakeoff()) {
            vehicleModel.setCommandTakeoff(Capabilities.isTakeoffAvailable(vehicleModel) == IsCommandAvailable.YES);
        }
        // Null stands for an unknown shooting state, which counts as not shooting in the trigger
        // test.
        Boolean isSinglePhotoMode = null;
        Boolean isIntervalPhotoMode = null;
        Boolean isBurstPhotoMode = null;
        // Example: a camera in SHOOT_PHOTO mode that reports an interval shot in progress makes
        // the trigger flag false; a null camera also gives false, and short-circuiting then skips
        // the getCameraMode call.
        if (camera != null) {
            isSinglePhotoMode = camera.isShootingSinglePhoto();
            isIntervalPhotoMode = camera.isShootingIntervalPhoto();
            isBurstPhotoMode = camera.isShootingBurstPhoto();
        }
        // trigger is available only in photo mode while no shooting is in progress
        vehicleModel.setCommandCameraTrigger(!(camera == null ||
                camera.getCameraMode() != CameraMode.SHOOT_PHOTO ||
                (isSinglePhotoMode != null && isSinglePhotoMode) ||
                (isIntervalPhotoMode != null && isIntervalPhotoMode) ||
                (isBurstPhotoMode != null && isBurstPhotoMode)));
    }

    /**
     * Maps the control mode to the integer the UCS receives: the four automatic modes share 1,
     * JOYSTICK gives 3, ACTIVE_TRACK 4 and any other mode 0. GUIDED starts at 2 and becomes 5 only
     * for a FIGURE target; a null target or a target with no case keeps 2.
     */
    private static int controlMode(@NonNull DroneControlModeType controlMode, @Nullable GuidedTarget guidedTarget) {
        switch (controlMode) {
            case AUTO_GO_HOME:
            case AUTO_LANDING:
            case AUTO_MISSION:
            case AUTO_LANDING_MISSION_COMPLETE: return 1;
            case GUIDED: {
                int mode = 2;
                // Switching on a null enum throws NullPointerException, so a null target skips the
                // switch and leaves mode 2.
                if (guidedTarget != null)
                switch (guidedTarget) {
                    case NONE: mode = 2; break;
                    case FIGURE: mode = 5; break;
                }
                return mode;
            }
            case JOYSTICK: return 3;
            case ACTIVE_TRACK: return 4;
            default: return 0;
        }
    }

    /**
     * Yields a flight mode only where one applies, otherwise null: AUTO_GO_HOME is 1 and
     * AUTO_LANDING 2, and both mission modes give 0 while RUNNING, 4 while ON_HOLD and null in any
     * other status. GUIDED gives a value only while its mission is RUNNING with a NONE (0) or
     * FIGURE (5) target.
     */
    @Nullable
    private static Integer flightMode(@NonNull DroneControlModeType controlMode,
                                      @NonNull MissionStatusType missionStatus,
                                      @NonNull GuidedMissionStatusType guidedMissionStatus,
                                      @Nullable GuidedTarget guidedTarget) {
        switch (controlMode) {
            case AUTO_GO_HOME: return 1;
            case AUTO_LANDING: return 2;
            case GUIDED: {
                // The null check comes before the switch because switching on a null enum throws;
                // any guided case that returns nothing falls out of the block to the null return.
                if (guidedMissionStatus == GuidedMissionStatusType.RUNNING && guidedTarget != null)
                    switch (guidedTarget) {
                        case NONE: return 0;
                        case FIGURE: return 5;
                    }
            } return null;
            case AUTO_MISSION:
            case AUTO_LANDING_MISSION_COMPLETE:
                if (missionStatus == MissionStatusType.RUNNING) {
                    return 0;
                } else if (missionStatus == MissionStatusType.ON_HOLD) {
                    return 4;
                } else {
                    return null;
                }
            case JOYSTICK:
            case ACTIVE_TRACK:
            default:
                return null;
        }
    }

    /**
     * Returns null for a null model; otherwise 1 when the vehicle is flying or armed, so an armed
     * vehicle on the ground counts, and 0 only when neither holds.
     */
    @Nullable
    private static Integer autopilotStatus(@Nullable VehicleModel model) {
        if (model == null) {
            return null;
        }
        return model.vehicleState.isFlying || model.vehicleState.isArmed
                ? 1
                : 0;
    }

    /**
     * Copies the click-and-go target and calibration figure from the mission info into flat fields
     * on the model; when either object is absent its fields are set to null, and the figure type
     * to Figure.NONE, so values from an earlier target do not remain.
     */
    private static void updateGuided(VehicleModel vehicleModel) {
        ClickAndGoTarget target = vehicleModel.missionInfo.clickAndGoTarget;
        if (target == null) {
            vehicleModel.setGuidedLat(null);
            vehicleModel.setGuidedLng(null);
            vehicleModel.setGuidedAltAMSL(null);
        } else {
            vehicleModel.setGuidedLat(target.coordinate.getLatitude());
            vehicleModel.setGuidedLng(target.coordinate.getLongitude());
            vehicleModel.setGuidedAltAMSL(target.altitudeAmsl);
        }

        CalibrationFigure figure = vehicleModel.missionInfo.calibrationFigure;
        if (figure == null) {
            vehicleModel.setFigure(Figure.NONE);
            vehicleModel.setFigureCenterLat(null);
            vehicleModel.setFigureCenterLon(null);
            vehicleModel.setFigureAltAmsl(null);
            vehicleModel.setFigureWidth(null);
            vehicleModel.setFigureHeight(null);
            vehicleModel.setFigureDirectionAngle(null);
            vehicleModel.setFigurePasses(null);
        } else {
            // Only the center latitude and longitude are scaled below; the click-and-go
            // coordinates above and the figure's altitude, width, height, heading and passes are
            // copied unchanged.
            vehicleModel.setFigure(figure.getType());
            // degrees to radians
            vehicleModel.setFigureCenterLat(figure.getCenter().getLatitude() * 0.01745329238474369);
            // Same factor as the latitude, so for example 45 degrees becomes about 0.785 radians.
            vehicleModel.setFigureCenterLon(figure.getCenter().getLongitude() * 0.01745329238474369);
            vehicleModel.setFigureAltAmsl(figure.getAltitudeAmsl());
            vehicleModel.setFigureWidth(figure.getWidth());
            vehicleModel.setFigureHeight(figure.getHeight());
            vehicleModel.setFigureDirectionAngle(figure.getHeading());
            vehicleModel.setFigurePasses(figure.getPasses());
        }
    }
}
