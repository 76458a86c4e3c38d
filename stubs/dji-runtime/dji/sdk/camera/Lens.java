// Run-time stand-in for the DJI SDK's dji.sdk.camera.Lens: one lens of a multi-lens stand-in camera.
package dji.sdk.camera;

import dji.common.camera.LaserMeasureInformation;
import dji.common.camera.SettingsDefinitions;
import dji.common.util.CommonCallbacks;

public class Lens {
    private final int index;
    private final SettingsDefinitions.LensType type;
    private final String displayName;
    private volatile SettingsDefinitions.DisplayMode displayMode;
    private volatile LaserMeasureInformation.Callback laserMeasureInformationCallback;

    public Lens(int index, SettingsDefinitions.LensType type, String displayName) {
        this.index = index;
        this.type = type;
        this.displayName = displayName;
        this.displayMode = isThermalLens() ? SettingsDefinitions.DisplayMode.THERMAL_ONLY : SettingsDefinitions.DisplayMode.VISUAL_ONLY;
    }

    public int getIndex() {
        return index;
    }

    public SettingsDefinitions.LensType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isThermalLens() {
        return type == SettingsDefinitions.LensType.INFRARED_THERMAL;
    }

    public void getDisplayMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.DisplayMode> callback) {
        callback.onSuccess(displayMode);
    }

    /**
     * Any mode, null included, is stored and reported as success at once; the SDK asks the camera
     * and can fail.
     */
    public void setDisplayMode(SettingsDefinitions.DisplayMode displayMode, CommonCallbacks.CompletionCallback callback) {
        this.displayMode = displayMode;
        callback.onResult(null);
    }

    /** The callback gets what the camera's laser rangefinder measures through this lens (a camera without one never calls it). */
    public void setLaserMeasureInformationCallback(LaserMeasureInformation.Callback callback) {
        this.laserMeasureInformationCallback = callback;
    }

    /** Only the zoom lens focuses (on a target point); the wide and thermal lenses have a fixed focus. */
    public boolean isAdjustableFocalPointSupported() {
        return type == SettingsDefinitions.LensType.ZOOM;
    }

    // ---- stand-in hooks (not SDK members) ----

    /** The camera's laser rangefinder reports a measurement through this lens. */
    public void standInReportLaser(LaserMeasureInformation information) {
        final LaserMeasureInformation.Callback callback = laserMeasureInformationCallback;
        if (callback != null) {
            callback.onUpdate(information);
        }
    }
}
