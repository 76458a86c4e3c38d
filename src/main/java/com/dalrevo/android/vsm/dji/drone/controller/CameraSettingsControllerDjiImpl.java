/*
 * Tracks the camera that the camera service reports as main and hands out the settings
 * sub-controllers, all built around the same camera service. subscribeToCameraChangedEvent must be
 * called first: it registers a change listener and applies the current main camera, which becomes
 * the active camera, has its name fed to the media streamer as telemetry and is switched to photo
 * mode if it is in neither photo nor video mode. Display-mode and custom-information calls act on
 * that active camera and, while it is null, return an empty list, null, a failed future or
 * nothing. resetCameras clears it and unregisters the listener. The class also implements
 * UpdateNotificator and turns each update into a local broadcast.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraExposureSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraExposureSettingsControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraFocusSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraFocusSettingsControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraOtherSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraOtherSettingsControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPhotoSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPhotoSettingsControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraVideoSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraVideoSettingsControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.UpdateNotificator;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import java8.util.concurrent.CompletableFuture;

import timber.log.Timber;

/**
 * A controller instance which provides Camera settings controllers.
 */
public class CameraSettingsControllerDjiImpl implements CameraSettingsController, UpdateNotificator {

    /**
     * Mode applied by setDefaultCameraModeIfNeeded when the camera reports a mode outside
     * AVAILABLE_CAMERA_MODES.
     */
    private static final CameraMode DEFAULT_CAMERA_MODE = CameraMode.SHOOT_PHOTO;
    /**
     * Modes left untouched on a camera change; any other mode, including null, triggers a switch
     * to DEFAULT_CAMERA_MODE.
     */
    private static final List<CameraMode> AVAILABLE_CAMERA_MODES =
            Arrays.asList(CameraMode.SHOOT_PHOTO, CameraMode.RECORD_VIDEO);
    /**
     * Null before a main camera is applied, after resetCameras or when the service reports a null
     * camera.
     */
    @Nullable
    private Camera camera = null;

    /**
     * Package-private so other classes in the package can register; being a set, adding the same
     * instance twice has no effect and it runs once per change.
     */
    HashSet<RunnableWithArg<DisplayMode>> onDisplayModeChangedListeners = new HashSet<>();

    private final CameraPhotoSettingsController cameraPhotoSettingsController;
    private final CameraVideoSettingsController cameraVideoSettingsController;
    private final CameraExposureSettingsController cameraExposureSettingsController;
    private final CameraOtherSettingsController cameraOtherSettingsController;
    private final CameraFocusSettingsController cameraFocusSettingsController;
    private final CameraPresetController cameraPresetsController;
    private final MediaStreamerContainer mediaStreamerContainer;
    private final LocalBroadcastManager lbm;

    private final CameraService cameraService;
    /**
     * Kept in a field so resetCameras removes the very instance that subscribeToCameraChangedEvent
     * added.
     */
    private final RunnableWithArg<Camera> mainCameraChangedListener = this::setVisualCamera;

    /**
     * Builds every sub-controller on the shared camera service; photo, video, focus and preset
     * controllers also receive this instance. The preset controller comes last because it takes
     * the exposure and other-settings controllers.
     */
    public CameraSettingsControllerDjiImpl(
            LocalBroadcastManager lbm,
            DjiVsmPrefs vsmPrefs,
            CameraService cameraService,
            CameraPresetController.CameraPresetsProvider cameraPresetsProvider,
            MediaStreamerContainer mediaStreamerContainer) {

        cameraPhotoSettingsController =
                new CameraPhotoSettingsControllerImpl(this, cameraService);

        cameraVideoSettingsController =
                new CameraVideoSettingsControllerImpl(this, cameraService);

        cameraExposureSettingsController =
                new CameraExposureSettingsControllerImpl(cameraService);

        cameraOtherSettingsController =
                new CameraOtherSettingsControllerImpl(cameraService);

        cameraFocusSettingsController =
                new CameraFocusSettingsControllerImpl(this, cameraService, vsmPrefs);

        cameraPresetsController = new CameraPresetControllerImpl(this,
                cameraExposureSettingsController,
                cameraOtherSettingsController,
                cameraPresetsProvider,
                cameraService);

        this.mediaStreamerContainer = mediaStreamerContainer;
        this.lbm = lbm;
        this.cameraService = cameraService;
    }


    @Override
    public void subscribeToCameraChangedEvent() {
        // Registers before reading the current main camera, so a change between the two steps
        // still reaches setVisualCamera.
        cameraService.getMainCameraChangedEvent().plusAssign(mainCameraChangedListener);

        // Handles a camera that is already main without waiting for a change event.
        if (cameraService.getMainCamera() != null) {
            setVisualCamera(cameraService.getMainCamera());
        }
    }

    @Override
    public List<DisplayMode> getAvailableDisplayModes() {
        if (camera != null) {
            return camera.getActiveLens().getSupportedDisplayModes();
        }
        // A new empty list, never null, when no camera is active.
        return new ArrayList<>();
    }

    /**
     * Target of main-camera changes: records the camera, then corrects its shooting mode; a null
     * camera clears the active camera and skips the mode check.
     */
    private void setVisualCamera(Camera targetCamera) {
        setActiveCamera(targetCamera);
        setDefaultCameraModeIfNeeded(targetCamera);
    }

    /**
     * Switches the camera to the default mode when its current mode is neither photo nor video shooting.
     * @param targetCamera current camera
     */
    private void setDefaultCameraModeIfNeeded(@Nullable Camera targetCamera) {
        if (targetCamera == null) {
            return;
        }
        CameraMode cameraMode = targetCamera.getCameraMode();
        if (!AVAILABLE_CAMERA_MODES.contains(cameraMode)) {
            // The switch is asynchronous and its callback only logs, so callers are not told
            // whether it succeeded.
            targetCamera.setCameraMode(DEFAULT_CAMERA_MODE, e -> {
                if (e == null) {
                    Timber.i("Default camera mode(%s is set", DEFAULT_CAMERA_MODE.toString());
                } else {
                    Timber.e(e, "DJI error is raised while %s camera mode setting",
                            DEFAULT_CAMERA_MODE.toString());
                }
            });
        }
    }

    @Override
    public void resetCameras() {
        camera = null;
        setActiveCamera(null);
        // From here on main-camera changes are not tracked until subscribeToCameraChangedEvent is
        // called again.
        cameraService.getMainCameraChangedEvent().minusAssign(mainCameraChangedListener);
    }

    @Override
    public CompletableFuture<Void> setDisplayMode(DisplayMode mode) {
        // Copied to a local so the null check and the lens call use the same camera even if the
        // field is replaced meanwhile.
        Camera camera = this.camera;
        if (camera == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("Camera is null"));
        }

        // Listeners run only after the lens reports success; if the lens future fails, the
        // returned future fails too and no listener runs.
        return camera.getActiveLens().setDisplayModeAsync(mode)
                .thenRun(() -> {
                    for (RunnableWithArg<DisplayMode> listener : onDisplayModeChangedListeners) {
                        // Each listener is guarded so one that throws neither stops the rest nor
                        // fails the returned future.
                        try {
                            listener.run(mode);
                        } catch (Throwable e) {
                            Timber.e(e, "Event handler raised an error.");
                        }
                    }
                });
    }

    @Override
    public DisplayMode getDisplayMode() {
        if (camera != null) {
            return camera.getActiveLens().getDisplayMode();
        }
        return null;
    }

    @Override
    public @Nullable Boolean thermalCameraAvailable() {
        // Null rather than false when no camera is active, so callers can tell no camera from a
        // non-thermal one.
        return camera != null ?
                camera.isThermal() :
                null;
    }

    private void setActiveCamera(@Nullable Camera activeCamera) {
        // Identity check: applying the same camera object again skips the telemetry feed and the
        // log.
        if (activeCamera == camera) {
            return;
        }
        camera = activeCamera;

        // Feeds the new camera's display name, or an empty string when cleared, as camera-name
        // telemetry.
        mediaStreamerContainer.FeedTelemetry(
                MediaStreamer.TelemetryType.CAM_NAME,
                camera != null ? camera.getDisplayName() : "",
                true
        );

        Timber.i("setCamera - camera == %s",
                activeCamera == null ? "NULL-CAMERA" : activeCamera.getDisplayName());
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public CameraPhotoSettingsController getPhotoSettingsController() {
        return cameraPhotoSettingsController;
    }

    @Override
    public CameraVideoSettingsController getVideoSettingsController() {
        return cameraVideoSettingsController;
    }

    @Override
    public CameraExposureSettingsController getExposureSettingsController() {
        return cameraExposureSettingsController;
    }

    @Override
    public CameraFocusSettingsController getFocusSettingsController() {
        return cameraFocusSettingsController;
    }

    @Override
    public CameraOtherSettingsController getOtherSettingsController() {
        return cameraOtherSettingsController;
    }

    @Override
    public CameraPresetController getCameraPresetController() {
        return cameraPresetsController;
    }

    @Override
    public void setMediaFileCustomInformation(String customInformation) {
        // With no camera the information is dropped with only a warning; it is not kept for a
        // later camera.
        if (camera == null) {
            Timber.w("Camera is null, can't set CUSTOM_INFORMATION_KEY");
            return;
        }

        Timber.i("setMediaFileCustomInformation: %s", customInformation);

        // The result arrives asynchronously and is only logged.
        camera.setXmpInformation(customInformation, e -> {
            if (e == null) {
                Timber.i("Set CUSTOM_INFORMATION_KEY - SUCCESS");
            } else {
                Timber.w("Set CUSTOM_INFORMATION_KEY - Failure - %s", e.getMessage());
            }
        });
    }

    @Override
    public void notifyUpdate(int type) {
        // Delegates with no message, so the broadcast carries only the type extra.
        notifyUpdate(type, null);
    }

    @Override
    public void notifyUpdate(int type, String message) {
        Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
        intent.putExtra("com.dalrevo.android.vsm.utils.param.TYPE", type);
        // The text extra is added only for a non-null message, so receivers must treat it as
        // optional.
        if (message != null) {
            intent.putExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE", message);
        }
        // Goes through the local broadcast manager, so only receivers registered in this app's
        // process get it.
        lbm.sendBroadcast(intent);
    }
}
