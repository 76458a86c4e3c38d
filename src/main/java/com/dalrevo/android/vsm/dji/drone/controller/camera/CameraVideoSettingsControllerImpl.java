/*
 * Applies video settings to the active lens of the main camera, looking the camera up from the
 * camera service on each call. When no main camera is available, each setter does nothing and
 * never calls the callback, unlike the photo controller, which throws.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard;

public class CameraVideoSettingsControllerImpl implements CameraVideoSettingsController {
    private final UpdateNotificator support;
    private final CameraService cameraService;

    public CameraVideoSettingsControllerImpl(UpdateNotificator support, CameraService cameraService) {
        this.support = support;
        this.cameraService = cameraService;
    }

    @Override
    public void setVideoResolutionAndFrameRate(ResolutionAndFrameRate videoResolutionFrameRate,
                                               Lens.Callback callback) {
        if (cameraService.getMainCamera() != null) {
            cameraService.getMainCamera()
                    .getActiveLens()
                    .setVideoResolutionAndFrameRate(videoResolutionFrameRate, callback);
        }
    }

    @Override
    public void setVideoFileFormat(VideoFileFormat videoFormat, Lens.Callback callback) {
        Camera camera = cameraService.getMainCamera();
        if (camera != null) {
            // Video settings belong to the lens, so they go to whichever lens is active when the
            // call is made.
            camera.getActiveLens()
                    .setVideoFileFormat(videoFormat, callback);
        }
    }

    @Override
    public void setVideoStandard(VideoStandard videoStandard, Lens.Callback callback) {
        Camera camera = cameraService.getMainCamera();
        if (camera != null) {
            camera.getActiveLens()
                    .setVideoStandard(videoStandard, callback);
        }
    }
}
