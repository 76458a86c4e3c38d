// Run-time stand-in for the DJI SDK's dji.keysdk.CameraKey (keys of the Camera component the program uses).
package dji.keysdk;

public class CameraKey extends DJIKey {
    public static final String MODE = "Mode";
    public static final String SHOOT_PHOTO_MODE = "ShootPhotoMode";
    public static final String SHOOT_PHOTO_MODE_RANGE = "ShootPhotoModeRange";
    public static final String FLAT_CAMERA_MODE = "FlatCameraMode";
    public static final String THERMAL_PALETTE = "ThermalPalette";
    public static final String IS_SHOOTING_SINGLE_PHOTO = "IsShootingSinglePhoto";
    public static final String IS_RECORDING = "IsRecording";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String SDCARD_IS_INSERTED = "SDCardIsInserted";
    public static final String SDCARD_REMAINING_SPACE_IN_MB = "SDCardRemainingSpaceInMB";
    public static final String SDCARD_TOTAL_SPACE_IN_MB = "SDCardTotalSpaceInMB";
    public static final String SDCARD_AVAILABLE_CAPTURE_COUNT = "SDCardAvailableCaptureCount";

    private CameraKey(int index, String subComponent, int subIndex, String paramKey) {
        super("Camera", index, subComponent, subIndex, paramKey);
    }

    public static CameraKey create(String paramKey) {
        return new CameraKey(0, null, 0, paramKey);
    }

    public static CameraKey create(String paramKey, int componentIndex) {
        return new CameraKey(componentIndex, null, 0, paramKey);
    }

    public static CameraKey createLensKey(String paramKey, int componentIndex, int lensIndex) {
        return new CameraKey(componentIndex, "Lens", lensIndex, paramKey);
    }
}
