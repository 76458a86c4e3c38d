/*
 * Drives a DJI waypoint mission through the SDK's WaypointMissionOperator: it uploads a prepared
 * mission, starts, pauses, resumes and stops it, and turns upload progress into local broadcasts.
 * AbstractDroneMissionController holds the shared flow and state, and this class supplies the
 * operator calls and the handling of each reached waypoint. When a waypoint is reached,
 * updateLastReachedWpForVehicle maps the SDK's index onto the source mission's index and takes
 * that waypoint's pending actions under actionProcessLock. It then applies them (speed, gimbal,
 * zoom, media info, pause, series) outside the lock and notifies the registered listeners.
 * Operator listeners are attached only in onDroneConnectionChanged, so upload and execution events
 * reach this class only after that method has run with an aircraft present.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraMediaFileInfo;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraZoom;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.MissionPause;
import com.dalrevo.android.model.type.AngleType;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;
import com.dalrevo.android.model.vehicle.variables.MissionInfo;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.abstraction.mission.MissionExecutionContext;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.callback.MissionV1GlobalEventListener;
import com.dalrevo.android.vsm.dji.drone.callback.MyFlightControllerUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionSpecificUtils;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionUtils;
import com.dalrevo.android.vsm.dji.drone.mission.OnWpActions;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.mission.DjiV1VehicleMission;
import com.dalrevo.android.vsm.dji.service.OriginLocationService;
import com.dalrevo.android.vsm.dji.tools.DjiToFutureAdapter;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.DroneMissionController;
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.common.ExceptionWrapper;
import com.dalrevo.common.auxiliary.RunnableWithArg;
import com.dalrevo.common.auxiliary.RunnableWithArg3;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;
import dji.sdk.products.Aircraft;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;

import timber.log.Timber;

public class DroneMissionControllerDjiImplV1 extends AbstractDroneMissionController implements DroneMissionController {

    /**
     * One worker thread, static and so shared by every instance; it runs the delayed media-info
     * writes and delayed pauses scheduled in updateLastReachedWpForVehicle, so those delays never
     * hold the calling thread.
     */
    private static final MyScheduledExecutorService WORKER
        = ThreadUtils.newSingleThreadScheduledExecutor(new ToTimberLogger(), DroneMissionControllerDjiImplV1.class);

    /**
     * Listeners receive (routeId, reached waypoint index, index in source command). Every add,
     * remove and notify synchronizes on this set itself; being a HashSet, registering the same
     * instance twice keeps one entry.
     */
    private final Set<RunnableWithArg3<Integer, Integer, Integer>> reachedWpListener = new HashSet<>();

    /**
     * Only upload updates are handled; download and execution events arrive here but do nothing,
     * since execution events go through myMissionGlobalEventListener.
     */
    private final WaypointMissionOperatorListener waypointMissionOperatorListener = new WaypointMissionOperatorListener() {
        @Override
        public void onDownloadUpdate(@NonNull WaypointMissionDownloadEvent event) {
        }

        @Override
        public void onUploadUpdate(@NonNull WaypointMissionUploadEvent event) {
            WaypointUploadProgress progress = event.getProgress();
            WaypointMissionState state = event.getCurrentState();

            if (state == WaypointMissionState.UPLOADING) {
                if (progress != null) {
                    // The index is treated as zero-based, so adding 1 gives the number uploaded so
                    // far; for example index 4 of 10 waypoints reports 5/10 = 0.5.
                    int uploadedWaypointIndex = progress.uploadedWaypointIndex + 1;
                    int totalWaypointCount = progress.totalWaypointCount;
                    // Called with 30 000 ms on every progress event, so the extension is renewed
                    // for as long as progress keeps arriving.
                    prolongLock(TimeUnit.SECONDS.toMillis(30));
                    // Float division; a totalWaypointCount of 0 yields infinity or NaN here
                    // instead of throwing.
                    float value = (float) uploadedWaypointIndex / (float) totalWaypointCount;
                    Timber.i("MissionUploadProgress = %3.3f (%d/%d)", value, uploadedWaypointIndex, totalWaypointCount);
                    lbm.sendBroadcast(VehicleEventKey.MissionUploadProgress.createIntent(context.getString(R.string.uploading_phase_single), value));
                }
            } else if (state == WaypointMissionState.READY_TO_EXECUTE) {
                // Reaching READY_TO_EXECUTE always reports exactly 1, so receivers see completion
                // even if the last UPLOADING event fell short of it.
                lbm.sendBroadcast(VehicleEventKey.MissionUploadProgress.createIntent(context.getString(R.string.uploading_phase_single), 1f));
            }
        }

        @Override
        public void onExecutionUpdate(@NonNull WaypointMissionExecutionEvent event) {

        }

        @Override
        public void onExecutionStart() {

        }

        @Override
        public void onExecutionFinish(@Nullable DJIError error) {
        }
    };

    /**
     * Wraps the superclass's missionExecutionEventListener so execution events from the operator
     * reach the shared mission flow; it is registered and removed together with the upload
     * listener.
     */
    private final MissionV1GlobalEventListener myMissionGlobalEventListener
        = new MissionV1GlobalEventListener(missionExecutionEventListener);

    public DroneMissionControllerDjiImplV1(Context context,
                                           VehicleModelContainer vehicleModelContainer,
                                           DroneBridge droneBridge,
                                           LocalBroadcastManager lbm,
                                           DjiVsmPrefs appPrefs,
                                           NotificationManager notificationManager,
                                           MissionProxy missionProxy,
                                           BaseAppPrefs baseAppPrefs,
                                           OriginLocationService originLocationService,
                                           ElevationService elevationService,
                                           MyFlightControllerUpdateCallback flightControllerUpdateCallback,
                                           DjiMissionSpecificUtils djiMissionSpecificUtils,
                                           CameraService cameraService,
                                           PayloadController payloadController) {
        super(
            droneBridge,
            context,
            lbm,
            missionProxy,
            appPrefs,
            notificationManager,
            vehicleModelContainer,
            elevationService,
            baseAppPrefs,
            djiMissionSpecificUtils,
            originLocationService,
            flightControllerUpdateCallback,
            cameraService,
            payloadController
        );
    }

    /**
     * Attaches both operator listeners when an aircraft instance exists and detaches them when it
     * is gone, so events stop when the link drops.
     */
    @Override
    public void onDroneConnectionChanged() {
        Aircraft aircraft = droneBridge.getAircraftInstance();
        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();

        if (aircraft != null) {
            operator.addListener(myMissionGlobalEventListener);
            operator.addListener(waypointMissionOperatorListener);
        } else {
            operator.removeListener(myMissionGlobalEventListener);
            operator.removeListener(waypointMissionOperatorListener);
        }
    }

    /**
     * A null error means success, and onSuccess then gets null. On failure the description is
     * logged and shown as a message before onError gets the converted exception. Both callbacks
     * may be null.
     */
    @Override
    protected void pauseMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                               @Nullable RunnableWithArg<Throwable> onError) {
        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        operator.pauseMission(error -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.run(null);
                }
            } else {
                Timber.i("Pause result = %s", error.getDescription());
                sendImportantMsg(error.getDescription(), false);

                if (onError != null) {
                    onError.run(DJIErrorKt.asException(error));
                }
            }
        });
    }

    /**
     * Same success and failure split as pause, but a failure here is neither logged nor shown as a
     * message; it only reaches onError.
     */
    @Override
    protected void stopMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                              @Nullable RunnableWithArg<Throwable> onError) {
        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        operator.stopMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.run(null);
                    }
                } else {
                    if (onError != null) {
                        onError.run(DJIErrorKt.asException(error));
                    }
                }
            }
        });
    }

    /**
     * Mirrors stopMissionInternalSpecific: success passes null to onSuccess, and a failure goes
     * only to onError as a converted exception.
     */
    @Override
    protected void startMissionInternalSpecific(@Nullable RunnableWithArg<String> onSuccess,
                               @Nullable RunnableWithArg<Throwable> onError) {
        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        operator.startMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.run(null);
                    }
                } else {
                    if (onError != null) {
                        onError.run(DJIErrorKt.asException(error));
                    }
                }
            }
        });
    }

    /**
     * Same handling as pause: a failure is logged and sent as a message before onError runs.
     */
    @Override
    protected void resumeMissionInternalSpecific(MissionInfo missionInfo,
                                 @Nullable RunnableWithArg<String> onSuccess,
                                 @Nullable RunnableWithArg<Throwable> onError) {

        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        operator.resumeMission(error -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.run(null);
                }
            } else {
                Timber.i("Resume result = %s", error.getDescription());
                sendImportantMsg(error.getDescription(), false);

                if (onError != null) {
                    onError.run(DJIErrorKt.asException(error));
                }
            }
        });
    }

    /**
     * Clears and loads the mission synchronously, then uploads it asynchronously. Any throwable
     * from the load phase, including a ClassCastException when the mission is not a
     * DjiV1VehicleMission, becomes a failed future, so callers see every error through the future.
     */
    @Override
    protected CompletableFuture<Void> uploadToVehicle(VehicleMission vehicleMission) {
        WaypointMissionOperator wpMissionOperator;
        try {
            wpMissionOperator = MissionControl.getInstance().getWaypointMissionOperator();

            Timber.i("Mission Upload - WaypointMissionOperator - loadMission... (state = %s)",
                wpMissionOperator.getCurrentState().getName());

            // Clears whatever the operator held before, so the load below starts from an empty
            // operator.
            wpMissionOperator.clearMission();
            // loadMission returns a non-null DJIError when the mission is rejected; that error is
            // thrown so the catch below turns it into the failed future.
            DJIError wpMissionError = wpMissionOperator.loadMission(((DjiV1VehicleMission) vehicleMission).getMission());
            if (wpMissionError != null) {
                Timber.i("Mission Upload - WaypointMissionOperator - loadMission FAILED (state = %s) as %s",
                    wpMissionOperator.getCurrentState().getName(),
                    wpMissionError.getDescription()
                );
                throw DJIErrorKt.asException(wpMissionError);
            }
        } catch (Throwable e) {
            return CompletableFuture.failedFuture(e);
        }

        Timber.i("Mission Upload - WaypointMissionOperator - uploadMission... (state = %s)",
                wpMissionOperator.getCurrentState().getName());
        // whenComplete only logs; the returned future still completes with the upload's own result
        // or exception.
        return DjiToFutureAdapter.getFuture2(wpMissionOperator::uploadMission)
            .whenComplete((unused, throwable) -> {
                if (throwable == null) {
                    Timber.i("Mission Upload - OK - error is null");
                } else {
                    Timber.e(ExceptionWrapper.unwrapCompletion(throwable), "Mission Upload - FAILED.");
                }
            });
    }

    /**
     * Works from lastReachedWpIndex and lastTotalWp copied into locals. It returns early when they
     * are unset, the aircraft or model is gone, there is no missionInfo or context, or the mission
     * is not RUNNING.
     */
    @Override
    protected void updateLastReachedWpForVehicle(VehicleModel vm) {
        if (lastReachedWpIndex == null || lastTotalWp == null)
            return;

        int reachedWpIndex = lastReachedWpIndex;
        int totalWp = lastTotalWp;
        Aircraft aircraft = droneBridge.getAircraftInstance();
        if (vm == null || aircraft == null) {
            Timber.w("updateLastReachedWpForVehicle, but vehicle is disconnected already");
            return;
        }

        if (vm.missionInfo == null) {
            Timber.w("handleLastReachedWp, but mission does not exists");
            return;
        }

        final MissionExecutionContext missionExecutionContext = this.missionExecutionContext;
        if (missionExecutionContext == null) {
            Timber.w("handleLastReachedWp (%s), but missionExecutionContext == null", reachedWpIndex);
            return;
        }

        // The last-waypoint flag is set before the RUNNING check, so it is recorded even when the
        // mission is no longer running; e.g. index 9 of 10 waypoints sets it.
        if (reachedWpIndex == totalWp - 1)
            vm.missionInfo.lastWpReach = true;

        if (vm.missionInfo.getMissionStatus() != MissionStatusType.RUNNING)
            return;

        Mission sourceMission;
        MissionItem reachedWp = null;
        boolean smartStop = false;

        ChangeSpeed changeSpeed = null;
        CameraAttitude cameraAttitude = null;
        CameraZoom cameraZoom = null;
        CameraMediaFileInfo cameraMediaFileInfo = null;
        MissionPause missionPause = null;
        CameraSeriesTime seriesByTime = null;

        try {
            actionProcessLock.lock();

            // On resume the SDK counts from the resumed mission, so suspendedBeforeWpIndex - 1 is
            // added; for example, suspended before 5, a reported 2 becomes 6.
            if (missionExecutionContext.isMissionResumed()) {
                // this callback is called on resuming mission!
                reachedWpIndex += missionExecutionContext.getSuspendedBeforeWpIndex() - 1;
            }

            // A mission started from a later waypoint is offset by startWpIndex. With startWpIndex
            // 3 and a reported 0, the log shows #3 (realNr #1) and the index becomes 3.
            boolean isMissionAfterWp =
                missionExecutionContext.getStartWpIndex() != null && missionExecutionContext.getStartWpIndex() > 0;

            if (isMissionAfterWp) {
                Timber.i(
                    "onMissionWpReached: #%d (isMissionAfterWp, realNr=#%d)",
                    missionExecutionContext.getStartWpIndex() + reachedWpIndex,
                    reachedWpIndex + 1
                );

                reachedWpIndex += missionExecutionContext.getStartWpIndex();
            } else {
                Timber.i("onMissionWpReached: #%d", reachedWpIndex + 1);
            }

            sourceMission = missionExecutionContext.getSourceMission();

            // reachedWp is set only when the index moves past the stored one, so a repeated report
            // of the same index does not notify listeners, broadcast or message again.
            if (reachedWpIndex > vm.missionInfo.getReachedWpIndex() && sourceMission != null) {
                reachedWp = sourceMission.getWaypointAt(reachedWpIndex);
            }

            vm.missionInfo.setReachedWpIndex(reachedWpIndex);
            if (sourceMission != null) {
                // Skipped when there is no source mission; smartStop then stays false and no
                // series is stopped.
                smartStop = DjiMissionUtils.smartSeriesStop(reachedWpIndex, sourceMission);
            }

            // Each action is taken and its slot nulled under the lock, so it runs at most once per
            // waypoint even if this method runs twice for the same index. seriesByTime is taken
            // only when flagged to start on reach; otherwise it stays in place.
            OnWpActions onWpActions = missionExecutionContext.getWpActions(reachedWpIndex);
            if (onWpActions != null) {
                changeSpeed = onWpActions.changeSpeed;
                onWpActions.changeSpeed = null;

                cameraAttitude = onWpActions.cameraAttitude;
                onWpActions.cameraAttitude = null;

                cameraZoom = onWpActions.cameraZoom;
                onWpActions.cameraZoom = null;

                cameraMediaFileInfo = onWpActions.cameraMediaFileInfo;
                onWpActions.cameraMediaFileInfo = null;

                missionPause = onWpActions.missionPause;
                onWpActions.missionPause = null;

                if (onWpActions.seriesByTime != null && onWpActions.seriesByTime.transientAtrStartOnWpReached) {
                    seriesByTime = onWpActions.seriesByTime;
                    onWpActions.seriesByTime = null;
                }
            }
        } catch (Exception e) {
            // Any exception drops all actions for this call; finally still releases the lock.
            Timber.e(e);
            return;
        } finally {
            actionProcessLock.unlock();
        }

        // Actions below run outside actionProcessLock, so SDK calls to camera, gimbal and operator
        // never hold it.
        if (smartStop) {
            droneBridge.getCameraController().stopSeriesIfNeeded();
        }

        // Speed is set here only when the native change-speed path is not used. A value above
        // MAX_FLIGHT_SPEED, say 20 m/s, is sent as MAX_FLIGHT_SPEED.
        if (changeSpeed != null && !ModelUtils.useNativeChangeSpeed(vm)) {
            float speed = (float) changeSpeed.getSpeed();
            Timber.i("changing speed to %2.1f m/s", speed);
            // Auto flight speed is capped at 15 m/s
            if (speed > DjiMissionSpecificUtils.MAX_FLIGHT_SPEED)
                speed = DjiMissionSpecificUtils.MAX_FLIGHT_SPEED;
            // The lambda needs an effectively final copy, because speed may be reassigned by the
            // cap.
            final float finalSpeed = speed;

            // The outcome is only logged; a failed speed change does not stop the remaining
            // actions.
            MissionControl.getInstance().getWaypointMissionOperator().setAutoFlightSpeed(speed, e -> {
                if (e == null)
                    Timber.i("AutoFlightSpeed changed to %2.1fm/s", finalSpeed);
                else
                    Timber.e("setAutoFlightSpeed FAILED (to %2.1fm/s)%n" +
                        "%s",
                        finalSpeed,
                        e.getDescription());
            });
        }

        // Only axes flagged available are set; unavailable ones are passed as null, and rotate is
        // skipped when no axis is available.
        if (cameraAttitude != null) {
            Float pitch = null, yaw = null, roll = null;
            if (cameraAttitude.isPitchAvailable()) {
                pitch = (float) cameraAttitude.getPitch();
            }

            if (cameraAttitude.isYawAvailable()) {
                yaw = (float) cameraAttitude.getYaw();
            }

            if (cameraAttitude.isRollAvailable()) {
                roll = (float) cameraAttitude.getRoll();
            }

            if (pitch != null || yaw != null || roll != null) {
                droneBridge.getGimbalController().rotate(pitch, yaw, roll, AngleType.ABSOLUTE_ANGLE);
            }
        }

        if (cameraZoom != null) {
            droneBridge.getCameraZoomController().setZoom(cameraZoom.getZoom());
        }

        // A delay above 0 ms schedules the write on WORKER; 0 or less writes at once. The string
        // is copied to a final local because cameraMediaFileInfo is assigned twice and cannot be
        // captured by the lambda.
        if (cameraMediaFileInfo != null) {
            if (cameraMediaFileInfo.getDelayTime() > 0) {
                final String mediaFileInfo = cameraMediaFileInfo.getMediaFileInfo();
                WORKER.schedule(
                    () -> droneBridge.getCameraSettingsController().setMediaFileCustomInformation(mediaFileInfo),
                    cameraMediaFileInfo.getDelayTime(),
                    TimeUnit.MILLISECONDS
                );
            } else {
                droneBridge.getCameraSettingsController().setMediaFileCustomInformation(cameraMediaFileInfo.getMediaFileInfo());
            }
        }

        // Same delay rule as media info. The pause passes no callbacks, so its result is not
        // observed here.
        if (missionPause != null) {
            if (missionPause.getDelayTime() > 0) {
                WORKER.schedule(
                    () -> pauseMission(null, null),
                    missionPause.getDelayTime(),
                    TimeUnit.MILLISECONDS
                );
            } else {
                pauseMission(null, null);
            }
        }

        // reachedWp is non-null only when sourceMission was non-null, so routeId is read safely.
        // Listeners, the broadcast and the message all fire once per newly reached index.
        if (reachedWp != null) {
            notifyWpReachedListeners(sourceMission.routeId, reachedWpIndex, reachedWp.getIndexInSrcCmd());
            lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.MISSION_WP_REACHED"));
            sendImportantMsg(
                context.getString(R.string.vsm_to_ucs_wp_mission_waypoint_reached, reachedWp.getIndexInSrcCmd()),
                false, true, AppUtils.debug
            );
        }

        // The series starts last. An IllegalStateException from the camera is logged and shown as
        // a message instead of escaping this callback.
        if (seriesByTime != null) {
            try {
                droneBridge.getCameraController().startSeriesIfNeeded(seriesByTime);
            } catch (IllegalStateException e) {
                Timber.w(e, "Cannot start series by time");
                sendImportantMsg(e.getMessage(), false, true, AppUtils.debug);
            }
        }
    }

    /**
     * Recovers a mission the operator already holds by looking up its mission ID among
     * missionProxy's loaded missions and making it the source mission. Only the EXECUTING state
     * marks auto mode as started; other states are just logged.
     */
    @Override
    public void tryLoadMissionState() {
        WaypointMissionOperator waypointMissionOperator = MissionControl.getInstance().getWaypointMissionOperator();
        WaypointMissionState state = waypointMissionOperator.getCurrentState();
        WaypointMission waypointMission = waypointMissionOperator.getLoadedMission();

        Aircraft aircraft = droneBridge.getAircraftInstance();
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();

        if (waypointMission != null && aircraft != null && vehicleModel != null) {
            Timber.i("getLoadedMission: Waypoint mission id: %d", waypointMission.getMissionID());

            Mission loadedMission = missionProxy.getLoadedMissionById(waypointMission.getMissionID());
            if (loadedMission != null) {
                missionExecutionContext.setSourceMission(loadedMission);

                if (state == WaypointMissionState.EXECUTING) {
                    vehicleModel.missionInfo.autoModeStarted();
                    Timber.i("getLoadedMission: Waypoint mission loaded");
                } else {
                    Timber.i("getLoadedMission: Waypoint mission loaded but state is %s", state.toString());

                }
            } else {
                Timber.i("getLoadedMission: Waypoint mission not found in loadedMissions");
            }
        } else {
            Timber.i("getLoadedMission: Waypoint mission is null, no mission loaded to vehicle");
        }
    }

    /**
     * Synchronizes on the set so registration cannot race notifyWpReachedListeners' iteration.
     */
    @Override
    public void addWpReachedListener(RunnableWithArg3<Integer, Integer, Integer> runnable) {
        synchronized (reachedWpListener) {
            reachedWpListener.add(runnable);
        }
    }

    @Override
    public void removeWpReachedListener(RunnableWithArg3<Integer, Integer, Integer> runnable) {
        synchronized (reachedWpListener) {
            reachedWpListener.remove(runnable);
        }
    }

    /**
     * Any operator state other than NOT_SUPPORTED counts as supported, including states where no
     * aircraft is connected.
     */
    @Override
    public boolean isMissionUploadSupported() {
        WaypointMissionOperator waypointMissionOperator = MissionControl.getInstance().getWaypointMissionOperator();
        WaypointMissionState state = waypointMissionOperator.getCurrentState();
        return state != WaypointMissionState.NOT_SUPPORTED;
    }

    /**
     * Listeners run while the set's monitor is held, so add and remove from other threads wait
     * until every listener has returned.
     */
    private void notifyWpReachedListeners(int missionId, int num, int cmdIndex) {
        synchronized (reachedWpListener) {
            for (RunnableWithArg3<Integer, Integer, Integer> listener : reachedWpListener) {
                listener.run(missionId, num, cmdIndex);
            }
        }
    }

    /**
     * The per-mission waypoint limit comes straight from the SDK's WaypointMission constant.
     */
    @Override
    protected int getMaxWaypointsCountInMission() {
        return WaypointMission.MAX_WAYPOINT_COUNT;
    }
}
