package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.AntiFlickerFrequency;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;

/**
 * Applies white balance and anti-flicker to the main camera's active lens.
 */
public interface CameraOtherSettingsController {

    /**
     * Goes to the active lens. Its outcome is reported through the lens callback.
     */
    void setWhiteBalance(WhiteBalance whiteBalance, Lens.Callback callback);

    void setAntiFlicker(AntiFlickerFrequency antiFlickerFrequency, Lens.Callback callback);
}
