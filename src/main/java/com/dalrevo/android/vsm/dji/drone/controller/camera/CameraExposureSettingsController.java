/*
 * Declares the exposure operations a camera screen calls: mode, metering, ISO, aperture, shutter
 * speed and compensation. Each takes one value and a lens callback. No method returns a result, so
 * any success or failure can only come back through that callback.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;

/**
 * Applies exposure settings to the main camera's active lens. Each outcome is reported through the
 * lens callback.
 */
public interface CameraExposureSettingsController {

    /**
     * Setters for separate values are independent calls here, and the interface puts no order on
     * them.
     */
    void setExposureMode(ExposureMode exposureMode, Lens.Callback callback);

    void setMeteringMode(MeteringMode meteringMode, Lens.Callback callback);

    void setIso(ISO iso, Lens.Callback callback);

    void setAperture(Aperture aperture, Lens.Callback callback);

    void setShutterSpeed(ShutterSpeed shutterSpeed, Lens.Callback callback);

    void setExposureCompensation(ExposureCompensation exposureCompensation, Lens.Callback callback);
}
