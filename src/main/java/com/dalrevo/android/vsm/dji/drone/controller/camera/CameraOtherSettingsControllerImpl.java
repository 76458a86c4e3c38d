/*
 * Sends white balance and anti-flicker to the main camera's active lens, looked up on each call.
 * Only a missing main camera is checked for; when it is absent, nothing is set and the callback is
 * not run.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.AntiFlickerFrequency;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;

public class CameraOtherSettingsControllerImpl implements CameraOtherSettingsController {
    private final CameraService cameraService;

    public CameraOtherSettingsControllerImpl(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance, Lens.Callback callback) {
        // The camera is fetched on every call, so a newly connected camera is picked up without
        // rebuilding this object.
        final Camera camera = cameraService.getMainCamera();
        // Only the camera is null-checked here; the result of getActiveLens is used directly.
        if (camera != null)
            camera.getActiveLens().setWhiteBalance(whiteBalance, callback);
    }

    @Override
    public void setAntiFlicker(AntiFlickerFrequency antiFlickerFrequency, Lens.Callback callback) {
        final Camera camera = cameraService.getMainCamera();
        if (camera != null)
            camera.getActiveLens().setAntiFlickerFrequency(antiFlickerFrequency, callback);
    }
}
