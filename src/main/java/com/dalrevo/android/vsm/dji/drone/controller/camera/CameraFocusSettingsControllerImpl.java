/*
 * Handles two kinds of focus setting. Lens settings (target, mode, assistant) go to the main
 * camera's active lens, looked up on each call. Focus aids (overexposure warning, peak focus
 * threshold) are written to the preferences first, and then an update is sent through the
 * notificator, keyed by a string resource id. The two kinds share no state beyond the
 * constructor's collaborators.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import android.graphics.PointF;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.dji.utils.prefs.PeakFocusThresholdType;
import com.dalrevo.android.vsm.djishared.R;

/**
 * Lens settings are sent to the main camera's active lens; a missing main camera is ignored
 * silently (nothing is set, the callback is never run). The focus aids are stored in the
 * preferences and announced as camera settings updates, which the video view follows.
 */
public class CameraFocusSettingsControllerImpl implements CameraFocusSettingsController {
    /**
     * Receives the update notices, keyed by string resource ids; only the two focus-aid setters
     * use it.
     */
    private final UpdateNotificator support;
    private final CameraService cameraService;
    private final DjiVsmPrefs vsmPrefs;

    public CameraFocusSettingsControllerImpl(UpdateNotificator support, CameraService cameraService, DjiVsmPrefs vsmPrefs) {
        this.support = support;
        this.cameraService = cameraService;
        this.vsmPrefs = vsmPrefs;
    }

    @Override
    public void setLensFocusTarget(float x, float y, Lens.Callback callback) {
        // With no main camera or no active lens, the target is dropped and the callback is not
        // called.
        final Lens lens = activeLens();
        // The two fractions are wrapped in a PointF unchanged, with no clamping; for example, 0.5,
        // 0.5 is passed on as the centre of the picture.
        if (lens != null)
            lens.setFocusTarget(new PointF(x, y), callback);
    }

    @Override
    public void setLensFocusMode(FocusMode focusMode, Lens.Callback callback) {
        final Lens lens = activeLens();
        if (lens != null)
            lens.setFocusMode(focusMode, callback);
    }

    @Override
    public void setLensFocusAssistantEnabled(boolean enabledMF, boolean enabledAF, Lens.Callback callback) {
        // Both flags go to the lens in one call, so manual focus and autofocus assistance are
        // always set together.
        final Lens lens = activeLens();
        if (lens != null)
            lens.setFocusAssistantEnabled(enabledMF, enabledAF, callback);
    }

    @Override
    public void setOverexposureWarningEnabled(boolean enabled) {
        // The preference is written before the notice, so anything that reacts to the update reads
        // the new value.
        vsmPrefs.setOverexposureWarningEnabled(enabled);
        // The update is announced even when the value has not changed.
        support.notifyUpdate(R.string.cqs_ot_overexposure_warning);
    }

    @Override
    public void setPeakFocusThresholdType(PeakFocusThresholdType peakFocusThresholdType) {
        // Same order as the overexposure warning: store the value first, then notify under its own
        // resource key.
        vsmPrefs.setPeakFocusThresholdType(peakFocusThresholdType);
        support.notifyUpdate(R.string.cqs_ot_peak_focus_threshold);
    }

    /**
     * Returns null when there is no main camera or it reports no active lens.
     */
    private Lens activeLens() {
        final Camera camera = cameraService.getMainCamera();
        return camera == null ? null : camera.getActiveLens();
    }
}
