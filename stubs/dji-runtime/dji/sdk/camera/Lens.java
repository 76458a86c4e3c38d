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

    public void setDisplayMode(SettingsDefinitions.DisplayMode displayMode, CommonCallbacks.CompletionCallback callback) {
        this.displayMode = displayMode;
        callback.onResult(null);
    }

    /** The stand-in lens has no rangefinder: the callback is kept but never called. */
    public void setLaserMeasureInformationCallback(LaserMeasureInformation.Callback callback) {
        this.laserMeasureInformationCallback = callback;
    }
}
