/*
 * Forwards photo-setting requests to the main camera, fetched from the camera service on every
 * call rather than cached. Camera-level settings (shoot mode, burst count, AEB count, interval) go
 * to the camera itself. Aspect ratio and file format go to its currently active lens. Results
 * reach the caller only through the supplied callback. Choosing a RAW file format also rewrites
 * the interval settings once the lens accepts the format.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio;
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat;

import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Objects;

public class CameraPhotoSettingsControllerImpl implements CameraPhotoSettingsController {
    private final UpdateNotificator support;
    private final CameraService cameraService;

    public CameraPhotoSettingsControllerImpl(UpdateNotificator support, CameraService cameraService) {
        this.support = support;
        this.cameraService = cameraService;
    }

    @Override
    public void setShootPhotoMode(ShootPhotoMode shootPhotoMode, Camera.Callback callback) {
        // Objects.requireNonNull makes a missing main camera fail at once with a
        // NullPointerException instead of skipping the request, and each setter in this class
        // behaves the same way.
        Objects.requireNonNull(cameraService.getMainCamera())
                .setShootPhotoMode(shootPhotoMode, callback);
    }

    @Override
    public void setPhotoBurstCount(PhotoBurstCount photoBurstCount, Camera.Callback callback) {
        Objects.requireNonNull(cameraService.getMainCamera())
                .setPhotoBurstCount(photoBurstCount, callback);
    }

    @Override
    public void setPhotoAebParam(PhotoAEBCount photoAEBCount, Camera.Callback callback) {
        Objects.requireNonNull(cameraService.getMainCamera())
                .setPhotoAEBCount(photoAEBCount, callback);
    }

    @Override
    public void setPhotoIntervalParam(PhotoTimeIntervalSettings photoIntervalSettings, Camera.Callback callback) {
        Objects.requireNonNull(cameraService.getMainCamera())
                .setPhotoTimeIntervalSettings(photoIntervalSettings, callback);
    }

    @Override
    public void setPhotoAspectRatio(PhotoAspectRatio aspectRatio, Lens.Callback callback) {
        // Aspect ratio is a lens setting, so it is applied to whichever lens is active at the
        // moment of the call.
        Objects.requireNonNull(cameraService.getMainCamera())
                .getActiveLens()
                .setPhotoAspectRatio(aspectRatio, callback);
    }

    @Override
    public void setPhotoFileFormat(PhotoFileFormat photoFileFormat, Lens.Callback callback) {
        // The whole method depends on the SDK key manager existing; when it is null, no request is
        // sent and the callback is never invoked.
        if (DJISDKManager.getInstance().getKeyManager() != null) {
            Camera camera = Objects.requireNonNull(cameraService.getMainCamera());
            // Only the two RAW variants take the chained path below; every other format goes
            // straight to the lens with the caller's callback.
            if (photoFileFormat == PhotoFileFormat.RAW || photoFileFormat == PhotoFileFormat.RAW_AND_JPEG) {
                camera.getActiveLens()
                        .setPhotoFileFormat(photoFileFormat, error -> {
                            if (error == null) {
                                // RAW formats: keep the capture count, set the interval to 10
                                int captureCount = 255;
                                // Example: if the camera reports interval settings with a capture
                                // count of 5, the new settings become (5, 10); with no settings
                                // reported, the count falls back to 255.
                                if (camera.getPhotoTimeIntervalSettings() != null) {
                                    captureCount = camera.getPhotoTimeIntervalSettings().getCaptureCount();
                                }
                                PhotoTimeIntervalSettings pis = new PhotoTimeIntervalSettings(captureCount, 10);
                                // The interval change is sent with a null callback, so whether it
                                // succeeds or fails is reported to no one.
                                setPhotoIntervalParam(pis, null);
                            }
                            // The caller receives the file-format result, not the interval result,
                            // and the callback is optional, hence the null check.
                            if (callback != null) {
                                callback.run(error);
                            }
                        });
            } else {
                camera.getActiveLens()
                        .setPhotoFileFormat(photoFileFormat, callback);
            }
        }
    }
}
