/*
 * Sends each exposure setting to the lens the main camera reports as active. Every method looks up
 * the lens again at call time through a shared helper, so a camera or lens switch between calls is
 * followed. When there is no main camera or no active lens, the call does nothing and the callback
 * is never run.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;

public class CameraExposureSettingsControllerImpl implements CameraExposureSettingsController {
    /**
     * The only state is this service; the class keeps no camera or lens of its own between calls.
     */
    private final CameraService cameraService;

    public CameraExposureSettingsControllerImpl(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void setExposureMode(ExposureMode exposureMode, Lens.Callback callback) {
        // The lens is looked up afresh on each call rather than cached, so the setting goes to
        // whichever lens is active right now.
        final Lens lens = activeLens();
        // Without a lens the value is dropped silently, and a caller waiting on the callback gets
        // no answer.
        if (lens != null)
            lens.setExposureMode(exposureMode, callback);
    }

    @Override
    public void setMeteringMode(MeteringMode meteringMode, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setMeteringMode(meteringMode, callback);
    }

    @Override
    public void setIso(ISO iso, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setISO(iso, callback);
    }

    @Override
    public void setAperture(Aperture aperture, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setAperture(aperture, callback);
    }

    @Override
    public void setShutterSpeed(ShutterSpeed shutterSpeed, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setShutterSpeed(shutterSpeed, callback);
    }

    @Override
    public void setExposureCompensation(ExposureCompensation exposureCompensation, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setExposureCompensation(exposureCompensation, callback);
    }

    /**
     * Returns null in two cases: when the service has no main camera, or when that camera reports
     * no active lens. Every setter guards on this single null.
     */
    private Lens activeLens() {
        final Camera camera = cameraService.getMainCamera();
        return camera == null ? null : camera.getActiveLens();
    }
}
