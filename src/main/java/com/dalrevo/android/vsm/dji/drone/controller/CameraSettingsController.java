package com.dalrevo.android.vsm.dji.drone.controller;

import androidx.annotation.Nullable;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraExposureSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraFocusSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraOtherSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPhotoSettingsController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraVideoSettingsController;

import java.util.List;

import java8.util.concurrent.CompletableFuture;

/**
 * An abstract controller intended to change camera settings on DJI drones during nav.
 */
public interface CameraSettingsController {
    /**
     * Implementations apply the current main camera at once, so callers need not wait for the
     * first change event.
     */
    void subscribeToCameraChangedEvent();

    CameraPhotoSettingsController getPhotoSettingsController();

    CameraVideoSettingsController getVideoSettingsController();

    CameraExposureSettingsController getExposureSettingsController();

    CameraFocusSettingsController getFocusSettingsController();

    CameraOtherSettingsController getOtherSettingsController();

    CameraPresetController getCameraPresetController();

    /**
     * Set media file custom information, should be in XML format.
     * @param customInformation as a String representing the CUSTOM_INFORMATION key.
     */
    void setMediaFileCustomInformation(String customInformation);

    /**
     * Null means no active camera, which is different from a camera that is not thermal.
     */
    @Nullable Boolean thermalCameraAvailable();

    List<DisplayMode> getAvailableDisplayModes();

    DisplayMode getDisplayMode();

    /**
     * The future fails when no camera is active.
     */
    CompletableFuture<Void> setDisplayMode(DisplayMode displayMode);

    /**
     * Check camera's availability before invocation, see {@link #thermalCameraAvailable()}
     * @return active camera object.
     */
    Camera getCamera();

    /**
     * Also stops following main-camera changes, so subscribeToCameraChangedEvent is needed again
     * to resume.
     */
    void resetCameras();

    /**
     * Used to notify UI that subscription(on wrong display mode) has been changed
     */
    interface ValueChangeListener {

        /**
         * Run action when subscription set wrong value
         *
         * @param errorTextId id of resource
         */
        void run(Object errorTextId);
    }
}
