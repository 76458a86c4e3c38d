/*
 * Carries out camera commands for a DJI drone: formatting the SD card, starting and stopping
 * interval photo series, and setting gimbal attitude and zoom. startSeriesNow checks the interval
 * settings, camera mode, shoot-photo mode and delay in turn. For the first check that fails, it
 * sends the change to the camera and schedules the whole start again on WORKER, until every check
 * passes and shooting begins. stopRequested, guarded by seriesLock, marks a stop in progress, and
 * startSeriesDelayResult holds the scheduled restart so that a stop can cancel it. Results reach
 * the user as local broadcasts.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraRepository;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.type.AngleType;
import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.CameraController;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

import timber.log.Timber;

public class CameraControllerDjiImpl implements CameraController {

    /**
     * One static single-thread scheduler shared by all instances runs restarts, delays and retries
     * one at a time.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    private final Context mContext;

    private final DroneBridge droneBridge;
    private VehicleModelContainer vehicleModelContainer;

    protected final LocalBroadcastManager lbm;

    /**
     * Handle of the latest scheduled restart, delay or retry; a stop cancels and clears it.
     */
    private ScheduledFuture<?> startSeriesDelayResult;

    private final CameraService cameraService;

    private boolean stopRequested = false; // set while a stop request is pending
    /**
     * Guards stopRequested between the calling thread and the stopShootPhoto callback.
     */
    private final Lock seriesLock;

    public CameraControllerDjiImpl(Context context, DroneBridge droneBridge,
                                   LocalBroadcastManager lbm, CameraService cameraService,
                                   VehicleModelContainer vehicleModelContainer) {
        mContext = context;
        this.droneBridge = droneBridge;
        this.lbm = lbm;
        this.vehicleModelContainer = vehicleModelContainer;
        seriesLock = new ReentrantLock();
        this.cameraService = Objects.requireNonNull(cameraService);
        // handleNewCamera returns Unit so it fits the Kotlin function type of the
        // main-camera-changed event.
        cameraService.getMainCameraChangedEvent().plusAssign(this::handleNewCamera);
    }

    @Override
    public void formatSd(Camera camera) {
        // Without a media manager nothing is formatted and no message is sent.
        if (camera.getMediaManager() != null) {
            camera.getMediaManager().formatSDCard(djiError -> {
                String text;
                // sendImportantMsg drops null, so an error whose message is null shows nothing to
                // the user.
                if (djiError != null) {
                    Timber.e(djiError, "formatSD failure");
                    text = djiError.getMessage(); // TODO translate
                } else {
                    text = mContext.getString(R.string.dji_shared_dialog_format_sd_result_ok);
                }
                sendImportantMsg(text);
            });
        }
    }

    @Override
    public void stopSeriesIfNeeded() {
        stopSeriesIfNeededInternal();
    }

    /**
     * Requests to stop shooting series (asynchronously).<br/>
     * A request to stop is sent only if there is the series already on progress.
     *
     * @return {@code true} if a stop request is pending or was sent
     */
    private boolean stopSeriesIfNeededInternal() {
        Camera camera = cameraService.getMainCamera();
        if (camera == null) {
            Timber.w("There is no main camera connected");
            return false;
        }

        // The pending restart is cancelled before the shooting check, so a scheduled start cannot
        // begin after the stop; cancel(false) lets a run already under way finish.
        if (startSeriesDelayResult != null) {
            startSeriesDelayResult.cancel(false);
            startSeriesDelayResult = null;
        }

        try {
            seriesLock.lock();

            // A stop that is still pending counts as stopping, so callers reschedule their start
            // instead of starting now.
            if (stopRequested) {
                return true;

            } else {
                Boolean isShootingIntervalPhoto = camera.isShootingIntervalPhoto();

                // A null shooting state is treated as not shooting.
                if (isShootingIntervalPhoto == null || !isShootingIntervalPhoto) {
                    return false;

                } else {
                    // Set before the command is sent and cleared in its callback, whatever the
                    // result, so a failed stop does not block later stops.
                    stopRequested = true;
                    Timber.i("stopShootPhoto...");

                    camera.stopShootPhoto(djiError -> {
                        if (djiError != null) {
                            Timber.w("stopShootPhoto ERROR ->%s%n" +
                                            "StoringPhoto=%s ShootingSinglePhoto=%s ShootingIntervalPhoto=%s",
                                    djiError.getMessage(),
                                    camera.isStoringPhoto(), camera.isShootingSinglePhoto(), camera.isShootingIntervalPhoto());
                        } else {
                            Timber.i("stopShootPhoto SUCCESS");
                        }
                        try {
                            // The callback takes the lock again because it may run on another
                            // thread after this method has released it.
                            seriesLock.lock();
                            stopRequested = false;
                        } finally {
                            seriesLock.unlock();
                        }
                    });

                    return true;
                }
            }
        } finally {
            seriesLock.unlock();
        }
    }

    @Override
    public void startSeries(final CameraSeriesTime action) {
        // A running or stopping series is stopped first, and the new one starts 500 ms later;
        // otherwise it starts at once as attempt 1.
        if (stopSeriesIfNeededInternal()) {
            scheduleSeriesAsync(action);
        } else {
            startSeriesNow(action, 1);
        }
    }

    @Override
    public void startSeriesIfNeeded(final CameraSeriesTime action) {
        Camera camera = cameraService.getMainCamera();

        if (camera == null) {
            // Unlike a stop, a start with no main camera throws instead of returning.
            throw new IllegalStateException("There is no main camera connected");
        }

        Boolean isShootingIntervalPhoto = camera.isShootingIntervalPhoto();

        // A series already shooting is left running. Past this point a stop is reported only if
        // one was still pending.
        if (isShootingIntervalPhoto != null && isShootingIntervalPhoto) {
            return;
        }

        if (stopSeriesIfNeededInternal()) {
            scheduleSeriesAsync(action);
        } else {
            startSeriesNow(action, 1);
        }
    }

    private void scheduleSeriesAsync(final CameraSeriesTime action) {
        // Each reschedule restarts the checks at attempt 1 and overwrites the earlier handle.
        startSeriesDelayResult = WORKER.schedule(() -> startSeriesNow(action, 1), 500L, TimeUnit.MILLISECONDS); // RE-START a bit later
    }

    /**
     * Runs a delayed or retried start. The constructor sets the action's delay to 0, so the next
     * pass skips the delay step; this changes the shared action object itself.
     */
    private class CameraSeriesByTimeTimerTask implements Runnable {

        final CameraSeriesTime action;
        final int attemptNr;

        CameraSeriesByTimeTimerTask(final CameraSeriesTime action, final int attemptNr) {
            this.action = action;
            action.setDelay(0);
            this.attemptNr = attemptNr;
        }

        @Override
        public void run() {
            // The handle is cleared because this task is the one it pointed to and is now running.
            startSeriesDelayResult = null;
            startSeriesNow(action, attemptNr);
        }
    }

    /**
     * attemptNr counts only startShootPhoto failures; each pass repeats all checks from step 1.
     */
    private void startSeriesNow(final CameraSeriesTime action, final int attemptNr) {

        Camera camera = cameraService.getMainCamera();

        if (camera == null) {
            throw new IllegalStateException("There is no main camera connected");
        }

        // 1. CHECK camera config ( captureCount, timeIntervalInSeconds )

        int captureCount = action.getQty();
        if (captureCount == 0) {
            // Example: qty 5 with a 3 s interval must match a camera setting of 5 captures every 3
            // s; qty 0 is compared as 255.
            captureCount = 255; // continuous capture
        }

        // The interval is rounded to whole seconds and must equal the camera's setting exactly;
        // any mismatch, or no settings at all, jumps to step 5.
        final int timeIntervalInSeconds = action.getRoundedIntervalInSeconds();

        CameraSettingsControllerDjiImpl ctrl = droneBridge.getCameraSettingsController();
        if ((camera.getPhotoTimeIntervalSettings() != null)
                && (camera.getPhotoTimeIntervalSettings().getCaptureCount() == captureCount)
                && (camera.getPhotoTimeIntervalSettings().getTimeIntervalInSeconds() == timeIntervalInSeconds)) {
            Timber.i("startSeries - Step 1 - intervalParam CHECKED - captureCount = %d, timeIntervalInSeconds = %d", captureCount, timeIntervalInSeconds);

            // 2. CHECK camera mode

            if (camera.getCameraMode() != CameraMode.SHOOT_PHOTO) {
                Timber.i("startSeries(setCameraMode) -> ShootPhoto(READY_FOR_PHOTO)");
                // On success the start is rescheduled instead of continuing, so the next pass
                // rereads every setting from the camera.
                camera.setCameraMode(CameraMode.SHOOT_PHOTO, djiError -> {
                    if (djiError == null) {
                        scheduleSeriesAsync(action); // RE-START a bit later
                    } else {
                        Timber.e(djiError, "StartSeries-setCameraMode result");
                        sendImportantMsg(djiError.getMessage()); // TODO short msg + i18n
                    }
                });
                return;
            }
            Timber.i("startSeries - Step 2 - cameraMode CHECKED - READY_FOR_PHOTO");

            // 3. CHECK shoot-photo-mode

            if (camera.getShootPhotoMode() != ShootPhotoMode.INTERVAL) {
                Timber.i("startSeries(ShootPhotoMode) -> ShootPhotoMode.INTERVAL");
                // Same pattern as the camera-mode step: change the setting, then re-run all checks
                // 500 ms later.
                camera.setShootPhotoMode(ShootPhotoMode.INTERVAL, djiError -> {
                    if (djiError == null) {
                        scheduleSeriesAsync(action); // RE-START a bit later
                    } else {
                        Timber.e(djiError, "StartSeries-setShootPhotoMode result");
                        sendImportantMsg(djiError.getMessage()); // TODO short msg + i18n
                    }
                });
                return;
            }
            Timber.i("startSeries - Step 3 - shootPhotoMode CHECKED - INTERVAL");

            // 4. CHECK delay

            final int delay = action.getDelay();
            // The delay is in milliseconds; the timer task resets it to 0, so the scheduled pass
            // goes straight to startShootPhoto.
            if (delay > 0) {
                Timber.i("startSeries(set delay timer) -> delay = %dms", delay);
                startSeriesDelayResult = WORKER.schedule(new CameraSeriesByTimeTimerTask(action, 1), delay, TimeUnit.MILLISECONDS);
                return;
            }
            Timber.i("startSeries(setCameraMode) CHECKED(done)");

            camera.startShootPhoto(djiError -> {
                if (djiError != null) {
                    // Attempts 1 through 10 each schedule another pass 1 s later. If attempt 10
                    // fails, attempt 11 still runs, and only an 11th failure sends the final
                    // error.
                    final boolean retryNeeded = attemptNr <= 10; // retry after an error, up to 10 times, 1 second apart

                    Timber.w("startSeries ERROR ->%s%n" +
                                    "StoringPhoto=%s ShootingSinglePhoto=%s ShootingIntervalPhoto=%s%n%s",
                            djiError.getMessage(),
                            camera.isStoringPhoto(), camera.isShootingSinglePhoto(), camera.isShootingIntervalPhoto(),
                            retryNeeded ? "WILL RETRY" : "NO MORE ATTEMPTS");
                    if (retryNeeded) {
                        startSeriesDelayResult = WORKER.schedule(
                                new CameraSeriesByTimeTimerTask(action, attemptNr + 1), 1000L, TimeUnit.MILLISECONDS); // RE-START a bit later [ms]
                    } else {
                        // FINAL-ERROR dialog
                        sendImportantMsg("Starting photos FAILED, " + djiError.getMessage()); // TODO short msg + i18n
                    }
                } else {
                    // SUCCESS dialog
                    sendImportantMsg("Starting photos"); // TODO short msg + i18n
                }
            });
            return;
        }

        // 5. SEND command for intervalParam-camera

        Timber.i("StartSeries(set intervalParam) -> captureCount = %d, timeIntervalInSeconds = %d", captureCount, timeIntervalInSeconds);
        // Sends both interval values through the settings controller, then re-runs step 1 so the
        // new values are checked before shooting.
        ctrl.getPhotoSettingsController().setPhotoIntervalParam(new PhotoTimeIntervalSettings(captureCount, timeIntervalInSeconds), djiError -> {
            if (djiError == null) {
                scheduleSeriesAsync(action); // RE-START a bit later
            } else {
                Timber.e(djiError, "setPhotoIntervalParam");
                sendImportantMsg(djiError.getMessage()); // TODO short msg + i18n
            }
        });
    }

    private void sendImportantMsg(String msg) {
        // A null message is dropped without a broadcast. The flag extra is set to true on every
        // message.
        if (msg != null) {
            Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG");
            intent.putExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE", msg);
            intent.putExtra("com.dalrevo.android.vsm.utils.param.NOTIFY_UCS", true);
            lbm.sendBroadcast(intent);
        }
    }

    public Unit handleNewCamera(Camera camera) {
        // Capabilities are looked up by the camera's display name. A null camera, an unknown name
        // or no interval list clears the telemetry value to null.
        CameraRepository.CameraCapabilities capabilities = camera != null
                ? CameraRepository.findByCameraName(camera.getDisplayName())
                : null;
        if (capabilities != null && capabilities.getPhotoIntervals() != null) {
            vehicleModelContainer.TelemetryUpdated(
                    "capabilities_shot_intervals",
                    StringUtils.join(",", capabilities.getPhotoIntervals()));
        } else {
            vehicleModelContainer.TelemetryUpdated("capabilities_shot_intervals", null);
        }

        return Unit.INSTANCE;
    }

    @Override
    public void cameraAttitude(
            final RunnableWithArg<String> successCallback,
            final RunnableWithArg<Throwable> failCallback,
            final CameraAttitude action) {

        // Each axis is converted to Float only when the action marks it available; unavailable
        // axes stay null when passed to rotate.
        final Float pitch = action.isPitchAvailable() ? Float.valueOf((float) action.getPitch()) : null;
        final Float yaw = action.isYawAvailable() ? Float.valueOf((float) action.getYaw()) : null;
        final Float roll = action.isRollAvailable() ? Float.valueOf((float) action.getRoll()) : null;

        // rotate is skipped only when all three axes are unavailable.
        if (pitch != null || yaw != null || roll != null) {
            droneBridge.getGimbalController().rotate(pitch, yaw, roll, AngleType.ABSOLUTE_ANGLE);
        }

        if (action.isZoomAvailable()) {
            droneBridge.getCameraZoomController().setZoom(action.getZoom());
        }

        // Success is reported with null as soon as the rotate and zoom calls return, without
        // waiting for any result from the gimbal or zoom controller.
        successCallback.run(null);
    }
}
