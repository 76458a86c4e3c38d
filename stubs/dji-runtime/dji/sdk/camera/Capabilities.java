// Run-time stand-in for the DJI SDK's dji.sdk.camera.Capabilities: the modes the stand-in camera offers.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;

public class Capabilities {
    /**
     * Fixed two modes; the SDK lists the connected camera's own.
     */
    public SettingsDefinitions.CameraMode[] modeRange() {
        return new SettingsDefinitions.CameraMode[]{
                SettingsDefinitions.CameraMode.SHOOT_PHOTO,
                SettingsDefinitions.CameraMode.RECORD_VIDEO
        };
    }
}
