/*
 * Turns the station's commands into aircraft actions through the DJI SDK and keeps the vehicle
 * model's mission state and the station in step. Mode changes first go through stopRunningMission,
 * which stops a running route or guided flight through the subclass and only then runs the next
 * step. A route upload checks and copies the mission, shifts its altitudes, builds the aircraft's
 * mission and passes it to the subclass's uploadToVehicle; the result is completed in
 * finishMissionUpload. Execution events from the subclass's operator listeners reach
 * missionExecutionEventListener. It uses missionExecutionContext, the stop reason and the
 * pending-finish flag to decide how a flight ended and what the station is told. The upload lock,
 * joystick flag and last reached waypoint are volatile fields shared between the command methods
 * and the SDK callbacks.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.diagnostics.MissionLogger;
import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.dto.Joystick;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.GuidedTarget;
import com.dalrevo.android.model.mission.HomeLocation;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.HomeLocationSourceType;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.GuidedMissionStatusType;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;
import com.dalrevo.android.model.vehicle.variables.MissionInfo;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.abstraction.mission.MissionExecutionContext;
import com.dalrevo.android.vsm.abstraction.mission.MissionExecutionContextImpl;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContextImpl;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.callback.MyFlightControllerUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionSpecificUtils;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionUtils;
import com.dalrevo.android.vsm.dji.drone.mission.StopReason;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.service.OriginLocationService;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.DroneMissionController;
import com.dalrevo.android.vsm.drone.MoveController;
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.common.ExceptionWrapper;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import java8.util.concurrent.CompletableFuture;

import timber.log.Timber;

/**
 * What the first-version and waypoint V2 mission controllers share: the station's flight
 * commands (takeoff, land, go home, the control modes, pause and resume, home, guided flight,
 * photo) and the mission upload: checks, the mission's altitudes moved onto the aircraft's
 * take-off point, the first waypoint, the vehicle mission built by the model's utils, the upload
 * to the aircraft (the subclass's operator), then the return altitude and the home point. The
 * station hears of each change of mode or route state through the control-mode broadcast.
 */
public abstract class AbstractDroneMissionController implements DroneMissionController {

    /**
     * The mission execution events the aircraft's operator listeners pass on.
     */
    public interface MissionExecutionEventListener {
        void onExecutionStarted();

        /**
         * targetWpIndex counts waypoints in the mission on the aircraft, not in the station's
         * mission.
         */
        void onMovingToWaypoint(int targetWpIndex);

        /**
         * Both values count in the aircraft's mission. They are stored in lastReachedWpIndex and
         * lastTotalWp.
         */
        void onWaypointReached(int wpIndex, int totalWpCount);

        /**
         * The error's description, or null when the mission ended normally or was stopped.
         */
        void onExecutionFinished(@Nullable String error);
    }

    protected final DroneBridge droneBridge;
    protected final Context context;
    protected final LocalBroadcastManager lbm;
    protected final MissionProxy missionProxy;
    protected final DjiVsmPrefs vsmPrefs;
    protected final NotificationManager notificationManager;
    protected final VehicleModelContainer vehicleModelContainer;
    protected final ElevationService elevationService;
    protected final BaseAppPrefs appPrefs;
    protected final DjiMissionSpecificUtils djiMissionSpecificUtils;
    protected final OriginLocationService originLocationService;
    protected final MyFlightControllerUpdateCallback flightControllerUpdateCallback;
    protected final CameraService cameraService;
    protected final PayloadController payloadController;

    /**
     * Describes the flight the aircraft holds now: its source mission, start index, kind and last
     * stop reason. It is reset and refilled after each successful upload or guided start.
     */
    protected final MissionExecutionContext missionExecutionContext = new MissionExecutionContextImpl();
    /**
     * Guards the per-waypoint actions while a reached waypoint takes them.
     */
    protected final Lock actionProcessLock = new ReentrantLock();
    /**
     * Last reached waypoint index and the waypoint count, as the aircraft reported them.
     */
    protected volatile Integer lastReachedWpIndex = null;
    protected volatile Integer lastTotalWp = null;

    /**
     * An upload holds this lock until it ends or its time runs out; each progress event of the
     * upload prolongs it.
     */
    private volatile long uploadLockedUntil = 0;
    /**
     * An upload that neither ends nor reports progress within these 30 seconds stops blocking the
     * next one.
     */
    private static final long UPLOAD_LOCK_MS = 30_000;

    /**
     * Set by switchJoystickMode and cleared by switchManualMode. This class only reports it.
     */
    private volatile boolean remoteJoystickControlEnabled = false;

    /**
     * Set when a guided flight starts before the finish of the flight it stopped has come.
     */
    private volatile boolean replacedFlightFinishPending = false;

    /**
     * A copy-on-write set, so listeners can be added or removed while onMovingToWaypoint is
     * iterating over them.
     */
    private final Set<DroneMovingToWpListener> movingToWpListeners = new CopyOnWriteArraySet<>();

    protected final MissionExecutionEventListener missionExecutionEventListener = new MissionExecutionEventListener() {
        @Override
        public void onExecutionStarted() {
            Timber.i("Mission execution started");
        }

        @Override
        public void onMovingToWaypoint(int targetWpIndex) {
            // Events that arrive when no source mission is recorded are not passed on.
            final Mission sourceMission = missionExecutionContext.getSourceMission();
            if (sourceMission == null) {
                return;
            }
            // For example, aircraft index 2 in a mission started at source waypoint 5 (and not
            // resumed) gives 7.
            final int index = toSourceWpIndex(targetWpIndex);
            for (DroneMovingToWpListener listener : movingToWpListeners) {
                listener.onStartMovingToWp(sourceMission.routeId, index);
            }
        }

        @Override
        public void onWaypointReached(int wpIndex, int totalWpCount) {
            // Both are stored before the subclass hook runs, so updateLastReachedWpForVehicle can
            // read them.
            lastReachedWpIndex = wpIndex;
            lastTotalWp = totalWpCount;
            updateLastReachedWpForVehicle(vehicleModelContainer.getVehicleModel());
        }

        @Override
        public void onExecutionFinished(@Nullable String error) {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            // Cleared before any early return, so a finished flight never leaves a stale waypoint
            // behind, even with no vehicle model.
            lastReachedWpIndex = null;
            lastTotalWp = null;
            if (vm == null) {
                return;
            }
            // Both branches deal with a guided flight started while another flight was being
            // stopped. Which one applies depends on whether the old flight's finish arrives before
            // or after the new flight starts; see guidedFly.
            if (missionExecutionContext.getStopReason() == StopReason.STOP_AS_NEW_CNG) {
                // The flight stopped for a new one finished before the new one started: it ends here.
                missionExecutionContext.setStopReason(null);
            } else if (replacedFlightFinishPending) {
                // The finish of the flight that the running one replaced: the running one goes on.
                replacedFlightFinishPending = false;
                return;
            }
            // From here on the finish is handled for the flight the context describes, whether a
            // route or a guided flight.
            if (error != null) {
                Timber.w("Mission execution finished with %s", error);
                sendImportantMsg(error, false);
            }
            // The context still describes the flight that finished, because it is reset only when
            // a new upload or guided start succeeds.
            if (missionExecutionContext.isClickAndGoMission() || missionExecutionContext.isCalibrationMission()) {
                final boolean figure = missionExecutionContext.isCalibrationMission();
                vm.missionInfo.stopGuidedMission();
                // A calibration figure reports FIGURE_FINISHED whether or not it failed. Click and
                // go uses the error to tell CNG_ENDED from CNG_CANCELED.
                notifyControlMode(figure ? VehicleEventKey.ModeChangeReason.FIGURE_FINISHED
                        : error == null ? VehicleEventKey.ModeChangeReason.CNG_ENDED : VehicleEventKey.ModeChangeReason.CNG_CANCELED);
                return;
            }
            // Only a route that is still running or on hold is ended. A finish in any other status
            // changes nothing and sends nothing.
            if (vm.missionInfo.getMissionStatus() == MissionStatusType.RUNNING
                    || vm.missionInfo.getMissionStatus() == MissionStatusType.ON_HOLD) {
                // ROUTE_ENDED needs both no error and the model's lastWpReach flag. A clean stop
                // before the last waypoint therefore counts as ROUTE_CANCELED.
                final boolean reached = error == null && vm.missionInfo.lastWpReach;
                vm.missionInfo.endMission();
                notifyControlMode(reached ? VehicleEventKey.ModeChangeReason.ROUTE_ENDED : VehicleEventKey.ModeChangeReason.ROUTE_CANCELED);
            }
        }
    };

    public AbstractDroneMissionController(DroneBridge droneBridge,
                                          Context context,
                                          LocalBroadcastManager lbm,
                                          MissionProxy missionProxy,
                                          DjiVsmPrefs vsmPrefs,
                                          NotificationManager notificationManager,
                                          VehicleModelContainer vehicleModelContainer,
                                          ElevationService elevationService,
                                          BaseAppPrefs appPrefs,
                                          DjiMissionSpecificUtils djiMissionSpecificUtils,
                                          OriginLocationService originLocationService,
                                          MyFlightControllerUpdateCallback flightControllerUpdateCallback,
                                          CameraService cameraService,
                                          PayloadController payloadController) {
        this.droneBridge = droneBridge;
        this.context = context;
        this.lbm = lbm;
        this.missionProxy = missionProxy;
        this.vsmPrefs = vsmPrefs;
        this.notificationManager = notificationManager;
        this.vehicleModelContainer = vehicleModelContainer;
        this.elevationService = elevationService;
        this.appPrefs = appPrefs;
        this.djiMissionSpecificUtils = djiMissionSpecificUtils;
        this.originLocationService = originLocationService;
        this.flightControllerUpdateCallback = flightControllerUpdateCallback;
        this.cameraService = cameraService;
        this.payloadController = payloadController;
    }

    // ---- what the first-version and V2 controllers do with their own operator ----

    /**
     * Attaches the operator listeners while an aircraft is connected and detaches them when it is
     * gone.
     */
    public abstract void onDroneConnectionChanged();

    protected abstract void pauseMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                                                         @Nullable RunnableWithArg<Throwable> onError);

    protected abstract void stopMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                                                        @Nullable RunnableWithArg<Throwable> onError);

    protected abstract void startMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                                                         @Nullable RunnableWithArg<Throwable> onError);

    protected abstract void resumeMissionInternalSpecific(MissionInfo missionInfo,
                                                          @Nullable RunnableWithArg<String> onSuccess,
                                                          @Nullable RunnableWithArg<Throwable> onError);

    /**
     * Loads and uploads the mission to the aircraft; completes when the aircraft holds it.
     */
    protected abstract CompletableFuture<Void> uploadToVehicle(VehicleMission vehicleMission);

    /**
     * Called on every reached waypoint, after lastReachedWpIndex and lastTotalWp have been
     * updated. vm may be null when no vehicle model is present.
     */
    protected abstract void updateLastReachedWpForVehicle(VehicleModel vm);

    /**
     * Upper limit used in the upload checks. A mission above it is refused before any conversion.
     */
    protected abstract int getMaxWaypointsCountInMission();

    // ---- DroneMissionController ----

    @Override
    public boolean isRemoteJoystickControlEnabled() {
        return remoteJoystickControlEnabled;
    }

    @Override
    public void setRemoteJoystickControlEnabled(boolean enabled) {
        remoteJoystickControlEnabled = enabled;
    }

    @Override
    public void onBroadcastReceive(Intent intent) {
        // Only connection changes are handled; every other action is ignored.
        if (VehicleEventKey.VEHICLE_CONNECTION_CHANGE.equals(intent.getAction())) {
            onDroneConnectionChanged();
        }
    }

    @Override
    public void onMissionReceived(RunnableWithArg<String> onSuccess,
                                  RunnableWithArg<Throwable> onError,
                                  Mission mission,
                                  Integer firstWpIndex) {
        // The station hears that the mission arrived before any check runs, so this broadcast goes
        // out even when the upload is then refused.
        lbm.sendBroadcast(new Intent(VehicleEventKey.MISSION_RECEIVED));
        uploadMission(onSuccess, onError, mission, firstWpIndex);
    }

    @Override
    public void uploadMission(RunnableWithArg<String> onSuccess,
                              RunnableWithArg<Throwable> onError,
                              Mission mission,
                              Integer firstWpIndex) {
        // No take-off altitude is given, so takeoffElevation falls back to the stored origin or
        // the elevation data.
        uploadMissionInternal(onSuccess, onError, mission, null, firstWpIndex);
    }

    /**
     * A mission from the tablet's own store: with a take-off altitude the mission's altitudes
     * count from that altitude instead of the station's altitude origin.
     */
    @Override
    public void uploadLocalMission(RunnableWithArg<String> onSuccess,
                                   RunnableWithArg<Throwable> onError,
                                   Mission mission,
                                   Double takeoffAltitude,
                                   Integer startWpIndex) {
        uploadMissionInternal(onSuccess, onError, mission, takeoffAltitude, startWpIndex);
    }

    /**
     * Checks the mission against the aircraft, moves its altitudes onto the take-off point, builds
     * the aircraft's mission and uploads it; the result goes to exactly one of the callbacks.
     */
    private void uploadMissionInternal(RunnableWithArg<String> onSuccess,
                                       RunnableWithArg<Throwable> onError,
                                       Mission mission,
                                       @Nullable Double takeoffAltitude,
                                       @Nullable Integer startWpIndex) {
        // Both are read once, and every later step uses these same instances.
        final Aircraft aircraft = droneBridge.getAircraftInstance();
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        final MissionUploadingContext uploadingContext = new MissionUploadingContextImpl();
        final VehicleMission vehicleMission;
        final Integer returnAltitude;
        // Any exception in this block, whether from a check or from the mission builder, ends in
        // one ROUTE_UPLOAD_FAILED broadcast and one onError call. At that point nothing has been
        // sent to the aircraft or the payload.
        try {
            if (aircraft == null || vm == null) {
                throw new VsmException(R.string.mission_upload_failure_no_vehicle);
            }
            // The lock is a time rather than a flag, so an upload that never answers stops
            // blocking once its time has passed.
            if (System.currentTimeMillis() < uploadLockedUntil) {
                throw new VsmException(R.string.mission_upload_failure_upload_in_progress);
            }
            final int wpCount = mission.getWaypointCount();
            if (wpCount < DjiMissionUtils.MIN_WP_CNT) {
                throw new VsmException(R.string.dji_shared_sys_msg_mission_minimal_wp);
            }
            if (wpCount > getMaxWaypointsCountInMission()) {
                // The message carries both numbers: the mission's waypoint count and the
                // subclass's limit.
                throw new VsmException(R.string.mission_upload_failure_too_many_waypoints, wpCount, getMaxWaypointsCountInMission());
            }
            final VsmException invalid = DjiMissionUtils.validateReceivedMission(mission, context, appPrefs, vm);
            if (invalid != null) {
                throw invalid;
            }
            if (!vm.position.gps.isGoodForMission()) {
                // refuse broadcasts the event to the station and then throws, so the catch below
                // handles it like the other checks.
                refuse(VehicleEventKey.UPLOAD_NOT_ENOUGH_GPS, R.string.mission_upload_failure_not_enough_gps);
            }
            // In the air the mission counts from where the aircraft took off; on the ground from
            // where it stands.
            final LatLong takeoffPoint;
            if (vm.vehicleState.isFlying) {
                if (!vm.takeOffPosition.isValid()) {
                    refuse(VehicleEventKey.UPLOAD_IN_AIR_UNKNOWN_TAKEOFF_POSITION, R.string.mission_upload_failure_in_air_unknown_takeoff_position);
                }
                // Reached only with a valid take-off position, because refuse throws otherwise.
                takeoffPoint = vm.takeOffPosition.latLong;
            } else {
                takeoffPoint = new LatLong(vm.position.gps.latitude, vm.position.gps.longitude);
            }
            // A home taken from the first waypoint must lie near the take-off point, or the
            // aircraft refuses it.
            final BaseSpatialItem firstWp = DjiMissionUtils.findFirstWp(mission);
            // The distance check applies only when home comes from the first waypoint. Other home
            // sources allow any distance.
            if (mission.missionAttributes.getHomeLocationSourceType() == HomeLocationSourceType.FIRST_WAYPOINT
                    && MathUtils.getDistance2D(takeoffPoint, firstWp.getCoordinate()) > DjiMissionSpecificUtils.MAX_DIST_TO_FIRST_WP) {
                refuse(VehicleEventKey.UPLOAD_BAD_HOME, R.string.mission_upload_failure_home_too_far);
            }

            // Work is done on a copy. The caller's mission is kept unchanged as the source
            // mission, with its own altitudes and waypoint numbering.
            final Mission prepared = startingAt(mission, startWpIndex);
            final Double takeoffElevation = takeoffElevation(prepared, takeoffPoint, takeoffAltitude, vm.vehicleState.isFlying);
            // Only missions with an altitude origin are shifted. Missions without one keep their
            // altitudes and get no return altitude.
            if (prepared.altitudeOrigin != null) {
                if (takeoffElevation == null) {
                    refuse(VehicleEventKey.UPLOAD_UNKNOWN_ELEVATION, R.string.mission_upload_failure_unknown_elevation);
                }
                // For example, with origin 100 and take-off elevation 130 the shift is −30. A
                // waypoint at 50 becomes 20 and still lies at 150 absolute against the new origin
                // of 130.
                shiftAltitudes(prepared, prepared.altitudeOrigin - takeoffElevation);
                prepared.altitudeOrigin = takeoffElevation;
            }
            // The return altitude is measured above the take-off point, clamped to
            // MIN_RTH_ALT..MAX_RTH_ALT and rounded. For example, returnAltitudeAmsl 190 with
            // origin 130 gives 60 before the clamp.
            returnAltitude = prepared.altitudeOrigin == null || prepared.missionAttributes.returnAltitudeAmsl <= 0 ? null
                    : (int) Math.round(Math.max(DjiMissionSpecificUtils.MIN_RTH_ALT, Math.min(DjiMissionSpecificUtils.MAX_RTH_ALT,
                    prepared.missionAttributes.returnAltitudeAmsl - prepared.altitudeOrigin)));

            final Camera camera = cameraService == null ? null : cameraService.getMainCamera();
            uploadingContext.setStartWpIndex(startWpIndex);
            uploadingContext.setSkyhubConnectionStatus(payloadController.getConnectionStatus());
            // Flying with GPS not good enough for a mission marks the upload as dangerous for the
            // mission builder.
            uploadingContext.setIsDroneInDangerousMode(vm.vehicleState.isFlying && !vm.position.gps.isGoodForMission());
            // A start index above 0 builds a restart task from the trimmed copy. Otherwise the
            // whole prepared mission is converted.
            vehicleMission = startWpIndex != null && startWpIndex > 0
                    ? djiMissionSpecificUtils.generateDjiTaskForMissionRestart(prepared, vm, vsmPrefs, camera, uploadingContext)
                    : djiMissionSpecificUtils.generateVehicleMission(prepared, vm, vsmPrefs, camera, uploadingContext);
            // The source mission keeps the station's waypoints for the map and the progress.
            uploadingContext.setSourceMission(mission);
            uploadingContext.setUploadingMission(vehicleMission);
            // Both checks run on the built mission after conversion, so limits the conversion
            // could break are still caught before upload.
            vehicleMission.validateMission(vm);
            final VsmException invalidPath = DjiMissionUtils.validateReceivedMission(vehicleMission, context, appPrefs);
            if (invalidPath != null) {
                throw invalidPath;
            }
        } catch (Exception e) {
            Timber.w(e, "Mission upload refused");
            notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_UPLOAD_FAILED);
            onError.run(e);
            return;
        }

        // A logging failure must not stop the upload, so it is caught separately from the checks.
        try {
            MissionLogger.INSTANCE.log(vehicleMission);
        } catch (Exception e) {
            Timber.w(e, "The mission is not logged");
        }
        Timber.i("Mission Upload: %s", vehicleMission);

        // The lock is taken only after every check has passed, so a refused upload never blocks
        // the next one. prolongLock can extend it later.
        prolongLock(UPLOAD_LOCK_MS);
        // The payload upload runs on its own. Its result only becomes a message and does not
        // affect the aircraft upload.
        uploadSkyhubMission(mission, uploadingContext);
        uploadToVehicle(vehicleMission).whenComplete((unused, throwable) -> {
            if (throwable != null) {
                // Releasing the lock at once lets the station retry without waiting out
                // UPLOAD_LOCK_MS.
                uploadLockedUntil = 0;
                // onError receives the cause extracted by ExceptionWrapper.unwrapCompletion, not
                // the completion wrapper.
                final Throwable cause = ExceptionWrapper.unwrapCompletion(throwable);
                notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_UPLOAD_FAILED);
                onError.run(cause);
                return;
            }
            final FlightController flightController = aircraft.getFlightController();
            final MissionUploadCompletionCallback completion = new MissionUploadCompletionCallback(
                    this, onError, uploadingContext, vehicleMission, aircraft, vm, onSuccess);
            // The return altitude is set only when the built mission asks for it, a value exists
            // and a flight controller is present. Otherwise the completion runs at once with a
            // null error.
            if (uploadingContext.isNeedSetReturnAlt() && returnAltitude != null && flightController != null) {
                flightController.setGoHomeHeightInMeters(returnAltitude, completion);
            } else {
                completion.onResult(null);
            }
        });
    }

    /**
     * Ends an upload the aircraft has taken: the return altitude's result, then the home point
     * when the mission asks for one, the mission state and the answer to the station with the
     * warnings the conversion gave.
     */
    @SuppressWarnings("unchecked")
    void finishMissionUpload(RunnableWithArg onError,
                             MissionUploadingContext uploadingContext,
                             VehicleMission vehicleMission,
                             Aircraft aircraft,
                             VehicleModel vehicleModel,
                             RunnableWithArg onSuccess,
                             DJIError error) {
        // The aircraft has answered, so the lock is released before any step here can fail.
        uploadLockedUntil = 0;
        // A failed return altitude only produces a warning, and the upload still counts as done.
        if (error != null) {
            Timber.w("The return altitude is not set: %s", error.getDescription());
            sendImportantMsg(error.getDescription(), false);
        }
        final Mission sourceMission = uploadingContext.getSourceMission();
        if (uploadingContext.isNeedSetHome()) {
            // Home is the source mission's first waypoint. The result is only logged and not
            // waited for, so the success below does not depend on it.
            final LatLong home = homeOf(sourceMission);
            if (home != null && aircraft.getFlightController() != null) {
                aircraft.getFlightController().setHomeLocation(new LocationCoordinate2D(home.getLatitude(), home.getLongitude()), homeError -> {
                    if (homeError != null) {
                        Timber.w("Home location is not set: %s", homeError.getDescription());
                    }
                });
            }
        }

        // Cleared before missionUploaded, so the new flight's context starts with nothing left
        // over from the previous flight.
        missionExecutionContext.reset();
        missionExecutionContext.missionUploaded(uploadingContext);
        // The model tracks the source mission and its start index, so progress is shown against
        // the station's waypoints.
        vehicleModel.missionInfo.missionUploaded(sourceMission, uploadingContext.getStartWpIndex());
        missionProxy.addLoadedMission(sourceMission);
        // the map shows the station's route as the one on the aircraft
        for (MissionItem item : sourceMission.getMissionItems()) {
            item.isUploadedToDrone = true;
        }
        missionProxy.load(sourceMission);
        // A progress of 1f marks the upload as complete for the station.
        lbm.sendBroadcast(VehicleEventKey.MissionUploadProgress.createIntent(context.getString(R.string.uploading_phase_single), 1f));
        notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_UPLOADED);

        final String warnings = DjiMissionUtils.generateMissionWarningText(context, uploadingContext, vehicleModel);
        if (warnings != null) {
            sendImportantMsg(warnings, false);
        }
        Timber.i("Mission uploaded (%d waypoints)", vehicleMission.getWaypointCount());
        // Warnings go both to the user as a message and to the caller as the success text. The
        // text is null when there are none.
        onSuccess.run(warnings);
    }

    /**
     * Prolongs the upload lock by the given time from now.
     */
    protected void prolongLock(long ms) {
        // Sets rather than adds: at time t, a call with 30000 blocks uploads until t + 30 s, even
        // if an earlier call set a later end.
        uploadLockedUntil = System.currentTimeMillis() + ms;
    }

    @Override
    public void pauseMission(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // State changes only after the aircraft confirms the pause. On failure the model is not
        // touched and onError gets the error.
        pauseMissionInternalSpecific(msg -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null) {
                vm.missionInfo.changeMissionStatusMode(MissionStatusType.ON_HOLD);
            }
            missionExecutionContext.setStopReason(StopReason.PAUSE);
            notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_PAUSED);
            // onSuccess may be null here, so it is checked before use.
            if (onSuccess != null) {
                onSuccess.run(msg);
            }
        }, onError);
    }

    @Override
    public void resumeMission(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        // Without a vehicle model the subclass is never called.
        if (vm == null) {
            onError.run(new VsmException(R.string.mission_upload_failure_no_vehicle));
            return;
        }
        resumeMissionInternalSpecific(vm.missionInfo, msg -> {
            vm.missionInfo.autoModeStarted();
            // The stop reason is cleared once the aircraft runs again.
            missionExecutionContext.setStopReason(null);
            notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_RESUMED);
            onSuccess.run(msg);
        }, onError);
    }

    /**
     * Auto mode runs the uploaded mission: from its start, or on from where it was paused.
     */
    @Override
    public void switchAutoMode(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        if (vm == null) {
            onError.run(new VsmException(R.string.mission_upload_failure_no_vehicle));
            return;
        }
        // A paused route resumes instead of starting again from its first waypoint.
        if (vm.missionInfo.getMissionStatus() == MissionStatusType.ON_HOLD) {
            resumeMission(onSuccess, onError);
            return;
        }
        // Starts the mission already uploaded. The model and the station are updated only after
        // the aircraft confirms.
        startMissionInternalSpecific(msg -> {
            vm.missionInfo.autoModeStarted();
            missionExecutionContext.setStopReason(null);
            notifyControlMode(VehicleEventKey.ModeChangeReason.ROUTE_STARTED);
            onSuccess.run(msg);
        }, onError);
    }

    /**
     * Manual mode stops a running mission and hands the aircraft back to the pilot's sticks.
     */
    @Override
    public void switchManualMode(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // MANUAL becomes the stop reason only when something was running. The step below runs
        // after the stop succeeds, or at once when nothing runs.
        stopRunningMission(StopReason.MANUAL, () -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null && vm.missionInfo.switchManualMode()) {
                // switchManualMode reports whether the mode changed. Only then is the station
                // told, with no reason attached.
                notifyControlMode(null);
            }
            // The joystick flag and move controller are turned off even when the mode was already
            // manual.
            remoteJoystickControlEnabled = false;
            final MoveController moveController = droneBridge.getMoveController();
            if (moveController != null && moveController.isEnabled()) {
                moveController.enable(false, null);
            }
            onSuccess.run(null);
        }, onError);
    }

    /**
     * Guided mode holds the aircraft where it is (a running mission is stopped and can go on
     * later) and waits for a target.
     */
    @Override
    public void switchGuidedMode(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // The hold point is the aircraft's current position with altitude, recorded in the model
        // after the stop.
        stopRunningMission(StopReason.PAUSE, () -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null) {
                vm.missionInfo.switchGuidedMode(vm.position.asLatLonAlt());
                notifyControlMode(null);
            }
            onSuccess.run(null);
        }, onError);
    }

    @Override
    public void switchJoystickMode(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        stopRunningMission(StopReason.STOP_AS_SWITCH_JOYSTICK, () -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null) {
                vm.missionInfo.switchJoystickMode(vm.position.asLatLonAlt());
                notifyControlMode(null);
            }
            // The flag is set before the move controller is enabled, and stays set if enabling
            // fails.
            remoteJoystickControlEnabled = true;
            final MoveController moveController = droneBridge.getMoveController();
            if (moveController == null) {
                onSuccess.run(null);
                return;
            }
            // Success waits for the move controller's answer. Without a controller it comes at
            // once.
            moveController.enable(true, error -> {
                if (error == null) {
                    onSuccess.run(null);
                } else {
                    onError.run(error);
                }
            });
        }, onError);
    }

    @Override
    public void move(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError, Joystick joystick) {
        final MoveController moveController = droneBridge.getMoveController();
        // Stick commands are sent only while a move controller is enabled, as switchJoystickMode
        // leaves it.
        if (moveController == null || !moveController.isEnabled()) {
            onError.run(new VsmException(R.string.mission_command_failure_joystick_off));
            return;
        }
        // Values are narrowed to float. onSuccess runs right after the call, without any answer
        // from the aircraft.
        moveController.move((float) joystick.pitch, (float) joystick.roll, (float) joystick.yaw, (float) joystick.zoom, false);
        onSuccess.run(null);
    }

    @Override
    public void takeoff(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // Take-off changes no mission state, so there is no follow-up step.
        performFlightControllerAction(FlightControllerKey.TAKE_OFF, null, onSuccess, onError);
    }

    @Override
    public void land(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // The model switches to landing only after the aircraft accepts the command. The station
        // is told only if the mode actually changed.
        performFlightControllerAction(FlightControllerKey.START_LANDING, () -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null && vm.missionInfo.switchLanding()) {
                notifyControlMode(VehicleEventKey.ModeChangeReason.LANDING);
            }
        }, onSuccess, onError);
    }

    @Override
    public void goHome(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        // Same pattern as land: model and station are updated only on success and only on a real
        // mode change.
        performFlightControllerAction(FlightControllerKey.START_GO_HOME, () -> {
            final VehicleModel vm = vehicleModelContainer.getVehicleModel();
            if (vm != null && vm.missionInfo.switchGoHomeMode()) {
                notifyControlMode(VehicleEventKey.ModeChangeReason.GO_HOME);
            }
        }, onSuccess, onError);
    }

    @Override
    public void takePhoto(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        final Camera camera = cameraService == null ? null : cameraService.getMainCamera();
        if (camera == null) {
            onError.run(new VsmException(R.string.mission_command_failure_no_camera));
            return;
        }
        // The camera's answer goes to exactly one of the two callbacks.
        camera.startShootPhoto(error -> {
            if (error == null) {
                onSuccess.run(null);
            } else {
                onError.run(error);
            }
        });
    }

    @Override
    public void setHomeLocation(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError, HomeLocation homeLocation) {
        setHomeLocation(onSuccess, onError, homeLocation.latitude, homeLocation.longitude);
    }

    /**
     * Without a latitude or longitude the aircraft's current position becomes home.
     */
    @Override
    public void setHomeLocation(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError, Double lat, Double lon) {
        final KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        if (keyManager == null || vm == null) {
            onError.run(new VsmException(R.string.mission_upload_failure_no_vehicle));
            return;
        }
        // Both coordinates are needed. If only one is given, the aircraft's GPS position is used
        // for both.
        final double latitude = lat != null && lon != null ? lat : vm.position.gps.latitude;
        final double longitude = lat != null && lon != null ? lon : vm.position.gps.longitude;
        keyManager.setValue(FlightControllerKey.create(FlightControllerKey.HOME_LOCATION),
                new LocationCoordinate2D(latitude, longitude), new SetCallback() {
                    @Override
                    public void onSuccess() {
                        // The station is told that home changed before the caller's success runs.
                        lbm.sendBroadcast(new Intent(VehicleEventKey.HOME_POSITION_UPDATED));
                        onSuccess.run(null);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        onError.run(DJIErrorKt.asException(djiError));
                    }
                });
    }

    /**
     * Flies to a point (click and go) or a calibration figure as a mission of its own, started at
     * once from where the aircraft is.
     */
    @Override
    public void guidedFly(RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError, GuidedTarget target) {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        final VehicleMission vehicleMission;
        final LatLongAlt start;
        final MissionUploadingContext uploadingContext = new MissionUploadingContextImpl();
        // Everything that can fail before the aircraft is touched is checked here. Unlike route
        // uploads, errors go to onError without a broadcast.
        try {
            if (vm == null || droneBridge.getAircraftInstance() == null) {
                throw new VsmException(R.string.mission_upload_failure_no_vehicle);
            }
            // The start is taken once and used both to build the flight and to record it in the
            // model.
            start = vm.position.asLatLonAlt();
            if (target instanceof ClickAndGoTarget) {
                vehicleMission = djiMissionSpecificUtils.generateDjiTaskForClickAndGo((ClickAndGoTarget) target, start, vm, vsmPrefs);
            } else if (target instanceof CalibrationFigure) {
                vehicleMission = djiMissionSpecificUtils.generateDjiTaskForCalibrationFigure((CalibrationFigure) target, start, vm, vsmPrefs);
            } else {
                throw new VsmException(R.string.unsupported_command);
            }
            vehicleMission.validateMission(vm);
        } catch (Exception e) {
            onError.run(e);
            return;
        }
        uploadingContext.setGuidedTarget(target);
        uploadingContext.setGuidedStart(start);
        uploadingContext.setUploadingMission(vehicleMission);

        // Order: stop whatever runs, with STOP_AS_NEW_CNG as the reason, then upload the new
        // flight, then start it. A failure at any step goes to onError and skips the steps after
        // it.
        stopRunningMission(StopReason.STOP_AS_NEW_CNG, () -> uploadToVehicle(vehicleMission).whenComplete((unused, throwable) -> {
            // The operator's upload progress locked route uploads; released as a route upload ends.
            uploadLockedUntil = 0;
            if (throwable != null) {
                onError.run(ExceptionWrapper.unwrapCompletion(throwable));
                return;
            }
            startMissionInternalSpecific(msg -> {
                // True when the replaced flight's finish event has not arrived yet, since that
                // event would have cleared the STOP_AS_NEW_CNG reason. The late event is then
                // skipped.
                replacedFlightFinishPending = missionExecutionContext.getStopReason() == StopReason.STOP_AS_NEW_CNG;
                // The stop reason must be read before reset and missionUploaded move the context
                // to the new flight.
                missionExecutionContext.reset();
                missionExecutionContext.missionUploaded(uploadingContext);
                if (target instanceof ClickAndGoTarget) {
                    vm.missionInfo.clickAndGoMissionStarted(start, (ClickAndGoTarget) target);
                    notifyControlMode(VehicleEventKey.ModeChangeReason.CNG_STARTED);
                } else {
                    vm.missionInfo.calibrationFigureMissionStarted(start, (CalibrationFigure) target);
                    notifyControlMode(VehicleEventKey.ModeChangeReason.FIGURE_STARTED);
                }
                onSuccess.run(msg);
            }, onError);
        }), onError);
    }

    @Override
    public void addOnDroneStartsMoovingToWpListener(DroneMovingToWpListener listener) {
        // A set, so adding the same listener twice keeps a single entry.
        movingToWpListeners.add(listener);
    }

    @Override
    public void removeOnDroneStartsMoovingToWpListener(DroneMovingToWpListener listener) {
        movingToWpListeners.remove(listener);
    }

    // ---- helpers ----

    protected void sendImportantMsg(String msg, boolean isShort) {
        // Short form: shown as a toast and not sent to the station.
        sendImportantMsg(msg, isShort, false, true);
    }

    /**
     * Tells the tablet's user (a toast, when showAsToast) and, when notifyUcs, the station.
     */
    protected void sendImportantMsg(String msg, boolean isShort, boolean notifyUcs, boolean showAsToast) {
        // A null message sends nothing, so callers can pass an optional text as it is.
        if (msg == null) {
            return;
        }
        final Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG");
        intent.putExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE", msg);
        intent.putExtra("com.dalrevo.android.vsm.utils.param.SHORT", isShort);
        intent.putExtra("com.dalrevo.android.vsm.utils.param.SHOW_AS_TOAST", showAsToast);
        intent.putExtra("com.dalrevo.android.vsm.utils.param.NOTIFY_UCS", notifyUcs);
        lbm.sendBroadcast(intent);
    }

    /**
     * The mode and the available commands changed; the reason (null for none) tells the station
     * what happened.
     */
    protected void notifyControlMode(@Nullable VehicleEventKey.ModeChangeReason reason) {
        final Intent intent = new Intent(VehicleEventKey.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED);
        if (reason != null) {
            // The reason travels as its enum ordinal, so the receiver has to read it against the
            // same enum order.
            intent.putExtra(VehicleEventKey.CONTROL_MODE_CHANGE_REASON, reason.ordinal());
        }
        lbm.sendBroadcast(intent);
    }

    /**
     * Index of the aircraft's waypoint in the station's mission (a resumed mission or one started
     * after its first waypoint counts from there).
     */
    protected int toSourceWpIndex(int wpIndex) {
        int index = wpIndex;
        // For example, aircraft index 2 with getSuspendedBeforeWpIndex 4 gives 2 + 4 − 1 = 5. A
        // start index of 3 then adds 3, giving 8.
        if (missionExecutionContext.isMissionResumed()) {
            index += missionExecutionContext.getSuspendedBeforeWpIndex() - 1;
        }
        final Integer startWpIndex = missionExecutionContext.getStartWpIndex();
        if (startWpIndex != null && startWpIndex > 0) {
            index += startWpIndex;
        }
        return index;
    }

    private void refuse(String event, int messageId) throws VsmException {
        lbm.sendBroadcast(new Intent(event));
        // Always throws; uploadMissionInternal relies on that to skip the remaining checks.
        throw new VsmException(messageId);
    }

    /**
     * Ground elevation of the take-off point: a take-off altitude given by the caller, the stored
     * origin while in the air, else the elevation data; null when none is known.
     */
    private Double takeoffElevation(Mission mission, LatLong takeoffPoint, Double takeoffAltitude, boolean isFlying) {
        // A caller-given take-off altitude wins over every other source.
        if (takeoffAltitude != null) {
            return takeoffAltitude;
        }
        // In the air, the stored origin takes priority over a fresh elevation lookup.
        if (isFlying && originLocationService.getStoredOriginAltitude() != null) {
            return originLocationService.getStoredOriginAltitude();
        }
        final Double elevation = elevationService.getGroundElevation(takeoffPoint.getLatitude(), takeoffPoint.getLongitude());
        // Only a lookup made on the ground is stored as the origin. A later upload in the air then
        // reuses the elevation of where the aircraft stood.
        if (elevation != null && !isFlying) {
            originLocationService.storeOrigin(takeoffPoint.getLatitude(), takeoffPoint.getLongitude(), elevation);
        }
        return elevation;
    }

    private static void shiftAltitudes(Mission mission, double shift) {
        for (MissionItem item : mission.getMissionItems()) {
            // Only spatial items carry altitudes. Commands are left unchanged.
            if (item instanceof BaseSpatialItem) {
                final BaseSpatialItem spatial = (BaseSpatialItem) item;
                final LatLongAlt coordinate = spatial.getCoordinate();
                coordinate.setAltitude(coordinate.getAltitude() + shift);
                spatial.setCoordinate(coordinate);
            }
        }
    }

    /**
     * A copy of the mission for the aircraft: from the given waypoint on (the items before it are
     * dropped, apart from the speed in force there), or the whole mission.
     */
    private static Mission startingAt(Mission mission, Integer startWpIndex) {
        final Mission copy = mission.getClone();
        if (startWpIndex == null || startWpIndex <= 0) {
            return copy;
        }
        // wp counts the waypoints met so far. Starting at −1 makes the first waypoint index 0.
        int wp = -1;
        MissionItem speed = null;
        while (copy.getMissionItemsCnt() > 0) {
            final MissionItem item = copy.getMissionItem(0);
            // For example, start index 2 removes every item before the third waypoint (index 2),
            // which becomes item 0.
            if (item.isKindOfWaypoint() && ++wp == startWpIndex) {
                break;
            }
            // Only the last speed change before the start survives, because each later one
            // overwrites the earlier.
            if (item instanceof com.dalrevo.android.model.mission.items.command.ChangeSpeed) {
                speed = item;
            }
            copy.removeMissionItem(0);
        }
        // The kept speed change goes right after the new first waypoint, and only if at least one
        // more item follows that waypoint.
        if (speed != null && copy.getMissionItemsCnt() > 1) {
            copy.getMissionItems().add(1, speed);
        }
        return copy;
    }

    private static LatLong homeOf(Mission mission) {
        if (mission == null) {
            return null;
        }
        final BaseSpatialItem firstWp = DjiMissionUtils.findFirstWp(mission);
        // Null when the mission has no first waypoint.
        return firstWp == null ? null : firstWp.getCoordinate();
    }

    private void stopRunningMission(StopReason reason, Runnable then, RunnableWithArg<Throwable> onError) {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        final MissionStatusType status = vm == null ? null : vm.missionInfo.getMissionStatus();
        final boolean guidedRunning = vm != null && vm.missionInfo.getGuidedMissionStatus() == GuidedMissionStatusType.RUNNING;
        // With nothing to stop, the next step runs at once and the stop reason is left as it was.
        if (status != MissionStatusType.RUNNING && status != MissionStatusType.ON_HOLD && !guidedRunning) {
            then.run();
            return;
        }
        // The reason is set before the stop call, so the finish event that follows can read it.
        missionExecutionContext.setStopReason(reason);
        // The stop's message is dropped, and only the next step runs.
        stopMissionInternalSpecific(msg -> then.run(), onError);
    }

    private void uploadSkyhubMission(Mission mission, MissionUploadingContext uploadingContext) {
        // Uses the payload status captured when the upload started, not the current one.
        if (!uploadingContext.getSkyhubConnectionStatusOnUploadStart().isConnected()) {
            return;
        }
        payloadController.uploadAsync(mission, progress -> {
            final Intent intent = new Intent(VehicleEventKey.MISSION_UPLOAD_TO_SKYHUB_PROGRESS);
            intent.putExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGE", (float) progress);
            lbm.sendBroadcast(intent);
            // The progress lambda implements a Kotlin function type, so it has to return Unit.
            return kotlin.Unit.INSTANCE;
        }).whenComplete((unit, throwable) -> sendImportantMsg(context.getString(throwable == null
                ? R.string.skyhub_mission_uploaded : R.string.skyhub_mission_uploading_fail), false, true, true));
    }

    private void performFlightControllerAction(String key, @Nullable Runnable onDone,
                                               RunnableWithArg<String> onSuccess, RunnableWithArg<Throwable> onError) {
        final KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Without the SDK key manager or an aircraft, the command fails at once.
        if (keyManager == null || droneBridge.getAircraftInstance() == null) {
            onError.run(new VsmException(R.string.mission_upload_failure_no_vehicle));
            return;
        }
        keyManager.performAction(FlightControllerKey.create(key), new ActionCallback() {
            @Override
            public void onSuccess() {
                // onDone updates the model and the station before the caller hears of success.
                if (onDone != null) {
                    onDone.run();
                }
                onSuccess.run(null);
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.w("%s failed: %s", key, djiError.getDescription());
                onError.run(DJIErrorKt.asException(djiError));
            }
        });
    }
}
