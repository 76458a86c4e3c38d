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
    // lens settings (a lens of a multi-lens camera has them under its lens key)
    public static final String EXPOSURE_MODE = "ExposureMode";
    public static final String EXPOSURE_MODE_RANGE = "ExposureModeRange";
    public static final String APERTURE = "Aperture";
    public static final String APERTURE_RANGE = "ApertureRange";
    public static final String SHUTTER_SPEED = "ShutterSpeed";
    public static final String SHUTTER_SPEED_RANGE = "ShutterSpeedRange";
    public static final String ISO = "Iso";
    public static final String ISO_RANGE = "IsoRange";
    public static final String EXPOSURE_COMPENSATION = "ExposureCompensation";
    public static final String EXPOSURE_COMPENSATION_RANGE = "ExposureCompensationRange";
    public static final String METERING_MODE = "MeteringMode";
    public static final String IS_METERING_MODE_SUPPORTED = "IsMeteringModeSupported";
    public static final String WHITE_BALANCE = "WhiteBalance";
    public static final String ANTI_FLICKER_FREQUENCY = "AntiFlickerFrequency";
    public static final String AE_LOCK = "AeLock";
    public static final String FOCUS_MODE = "FocusMode";
    public static final String FOCUS_TARGET = "FocusTarget";
    public static final String LENS_IS_FOCUS_ASSISTANT_WORKING = "LensIsFocusAssistantWorking";
    public static final String FOCUS_ASSISTANT_SETTINGS = "FocusAssistantSettings";
    public static final String FOCUS_RING_VALUE = "FocusRingValue";
    public static final String FOCUS_RING_VALUE_UPPER_BOUND = "FocusRingValueUpperBound";
    public static final String IS_OPTICAL_ZOOM_SUPPORTED = "IsOpticalZoomSupported";
    public static final String OPTICAL_ZOOM_SPEC = "OpticalZoomSpec";
    public static final String OPTICAL_ZOOM_FOCAL_LENGTH = "OpticalZoomFocalLength";
    public static final String START_CONTINUOUS_OPTICAL_ZOOM = "StartContinuousOpticalZoom";
    public static final String STOP_CONTINUOUS_OPTICAL_ZOOM = "StopContinuousOpticalZoom";
    public static final String IS_HYBRID_ZOOM_SUPPORTED = "IsHybridZoomSupported";
    public static final String HYBRID_ZOOM_SPEC = "HybridZoomSpec";
    public static final String HYBRID_ZOOM_FOCAL_LENGTH = "HybridZoomFocalLength";
    public static final String TAP_ZOOM_AT_TARGET = "TapZoomAtTarget";
    public static final String PHOTO_ASPECT_RATIO = "PhotoAspectRatio";
    public static final String PHOTO_ASPECT_RATIO_RANGE = "PhotoAspectRatioRange";
    public static final String PHOTO_FILE_FORMAT = "PhotoFileFormat";
    public static final String PHOTO_FILE_FORMAT_RANGE = "PhotoFileFormatRange";
    public static final String RESOLUTION_FRAME_RATE = "ResolutionFrameRate";
    public static final String VIDEO_RESOLUTION_FRAME_RATE_RANGE = "VideoResolutionFrameRateRange";
    public static final String VIDEO_FILE_FORMAT = "VideoFileFormat";
    public static final String VIDEO_FILE_FORMAT_RANGE = "VideoFileFormatRange";
    public static final String VIDEO_STANDARD = "VideoStandard";
    public static final String VIDEO_STANDARD_RANGE = "VideoStandardRange";
    public static final String DISPLAY_MODE = "DisplayMode";
    public static final String DISPLAY_MODE_RANGE = "DisplayModeRange";
    public static final String THERMAL_ISOTHERM_ENABLED = "ThermalIsothermEnabled";
    public static final String THERMAL_ISOTHERM_LOWER_VALUE = "ThermalIsothermLowerValue";
    public static final String THERMAL_ISOTHERM_UPPER_VALUE = "ThermalIsothermUpperValue";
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
