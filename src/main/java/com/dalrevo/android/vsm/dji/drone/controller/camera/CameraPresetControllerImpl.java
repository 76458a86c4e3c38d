/*
 * Keeps the user's stored camera presets and the currently selected preset, and applies a chosen
 * preset to the camera. On construction it asks the provider to load presets asynchronously; when
 * they arrive, they are stored and listeners are notified. Applying a preset depends on its type:
 * manual presets are only recorded, and auto presets set metering and exposure mode. Any other
 * type sets exposure mode on the active lens first, then after a delay pushes ISO, aperture,
 * shutter speed, compensation and white balance.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;
import com.dalrevo.android.model.camera.CameraPresetType;
import com.dalrevo.android.vsm.dji.drone.model.CameraPreset;
import com.dalrevo.android.vsm.djishared.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class CameraPresetControllerImpl implements CameraPresetController {
    /**
     * Stays null until the provider delivers presets, and stays null for good when there is no
     * provider, so callers of getUserCameraPresets must handle null.
     */
    private List<CameraPreset> userCameraPresets = null;
    private CameraPreset selectedCameraPreset = null;
    private final CameraService cameraService;
    private final UpdateNotificator support;
    private final CameraExposureSettingsController exposureSettingsController;
    private final CameraOtherSettingsController otherSettingsController;
    private final CameraPresetsProvider presetsProvider;

    public CameraPresetControllerImpl(UpdateNotificator support,
                                      CameraExposureSettingsController exposureSettingsController,
                                      CameraOtherSettingsController otherSettingsController,
                                      CameraPresetsProvider presetsProvider, CameraService cameraService) {
        this.cameraService = cameraService;
        this.support = support;
        this.exposureSettingsController = exposureSettingsController;
        this.otherSettingsController = otherSettingsController;
        this.presetsProvider = presetsProvider;

        init();
    }

    /**
     * Both fields are reset before loading, so both getters return null until the provider
     * answers.
     */
    private void init() {
        userCameraPresets = null;
        selectedCameraPreset = null;

        if (presetsProvider == null) {
            return;
        }

        // The provider may answer later; onCameraPresetsReady then replaces the list and fires the
        // update notification.
        presetsProvider.loadCameraPresets(this::onCameraPresetsReady);
    }

    private void onCameraPresetsReady(List<CameraPreset> userCameraPresets) {
        this.userCameraPresets = userCameraPresets;

        notifyUpdate();
    }

    @Override
    public List<CameraPreset> getUserCameraPresets() {
        return userCameraPresets;
    }

    @Override
    public void pushCameraPreset(CameraPreset cameraPreset) {
        Timber.i("pushCameraPreset to %s", cameraPreset.toLogString());

        // MANUAL presets change no camera settings; they only become the selected preset.
        if (cameraPreset.presetType == CameraPresetType.MANUAL) {
            selectedCameraPreset = cameraPreset;
            notifyUpdate();
        } else if (cameraPreset.presetType == CameraPresetType.AUTO) {
            // Both calls are issued one after the other without waiting for results, and the
            // preset is marked selected straight away; any failure is only logged.
            exposureSettingsController.setMeteringMode(cameraPreset.meteringMode, Timber::e);
            exposureSettingsController.setExposureMode(cameraPreset.exposureMode, Timber::e);
            selectedCameraPreset = cameraPreset;
            notifyUpdate();
        } else {
            // For the remaining types, a missing main camera means nothing happens: the selection
            // does not change and no notification is sent.
            Camera camera = cameraService.getMainCamera();
            if (camera != null) {

                Timber.i("exposureMode to %s", cameraPreset.exposureMode.name());
                camera.getActiveLens()
                        .setExposureMode(cameraPreset.exposureMode, error -> {
                            // The preset becomes selected only after the lens accepts the exposure
                            // mode; on error, the previous selection stays.
                            if (error == null) {
                                selectedCameraPreset = cameraPreset;
                                notifyUpdate();

                                // apply the remaining settings after a short delay
                                Timer timer = new Timer();
                                // The remaining values are applied 1500 ms later on the Timer's
                                // own background thread, after the exposure mode has been
                                // accepted.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        loadOthers(cameraPreset);
                                    }
                                }, 1500L);
                            } else {
                                Timber.e(error, "Set exposure mode failure");
                            }
                        });
            }
        }
    }

    private void loadOthers(CameraPreset cameraPreset) {
        exposureSettingsController.setIso(cameraPreset.iso, Timber::e);
        exposureSettingsController.setAperture(cameraPreset.aperture, Timber::e);
        exposureSettingsController.setShutterSpeed(cameraPreset.shutterSpeed, Timber::e);
        exposureSettingsController.setExposureCompensation(cameraPreset.exposureComp, Timber::e);

        // Only a CUSTOM white balance carries a colour temperature; colorTemp is unboxed with
        // intValue, so it must be non-null in that case.
        if (cameraPreset.whiteBalance == WhiteBalance.WhiteBalancePreset.CUSTOM) {
            otherSettingsController.setWhiteBalance(
                    new WhiteBalance(WhiteBalance.WhiteBalancePreset.CUSTOM, cameraPreset.colorTemp.intValue()),
                    Timber::e);
        } else {
            otherSettingsController.setWhiteBalance(
                    new WhiteBalance(cameraPreset.whiteBalance),
                    Timber::e);
        }
    }

    @Override
    public CameraPreset getSelectedCameraPreset() {
        return selectedCameraPreset;
    }

    private void notifyUpdate() {
        if (support != null) {
            // Every update from this controller carries the same string resource id, and nothing
            // is sent when no notifier was supplied.
            support.notifyUpdate(R.string.cqs_ex_preset);
        }
    }
}
