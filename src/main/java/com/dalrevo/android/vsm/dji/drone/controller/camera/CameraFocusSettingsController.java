package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.vsm.dji.utils.prefs.PeakFocusThresholdType;

/**
 * Focus settings: those of the main camera's active lens, and the focus aids the video view draws
 * (overexposure warning, peak focus), which are kept in the preferences.
 */
public interface CameraFocusSettingsController {

    /**
     * The target is given as fractions of the picture size (0..1 on each axis).
     */
    void setLensFocusTarget(float x, float y, Lens.Callback callback);

    /**
     * Goes to the active lens. Its outcome is reported through the callback, like the other lens
     * settings.
     */
    void setLensFocusMode(FocusMode focusMode, Lens.Callback callback);

    /**
     * Both flags go to the lens as given and in this order.
     */
    void setLensFocusAssistantEnabled(boolean enabledMF, boolean enabledAF, Lens.Callback callback);

    /**
     * Stored locally, not sent to the lens, so it takes no callback.
     */
    void setOverexposureWarningEnabled(boolean enabled);

    void setPeakFocusThresholdType(PeakFocusThresholdType peakFocusThresholdType);
}
