// Run-time stand-in for the DJI SDK's dji.common.camera.SettingsDefinitions: the camera setting
// types the program uses (other nested types of the SDK class are not stood in for).
package dji.common.camera;

import java.util.Objects;

public class SettingsDefinitions {
    private SettingsDefinitions() {
    }

    public enum CameraMode {
        SHOOT_PHOTO, RECORD_VIDEO, PLAYBACK, MEDIA_DOWNLOAD, BROADCAST, UNKNOWN
    }

    public enum FlatCameraMode {
        SLOW_MOTION, VIDEO_NORMAL, PHOTO_TIME_LAPSE, VIDEO_HDR, PHOTO_AEB, PHOTO_SINGLE, PHOTO_BURST, PHOTO_HDR, PHOTO_INTERVAL, PHOTO_COUNTDOWN, PHOTO_HYPER_LAPSE, PHOTO_HYPER_LIGHT, PHOTO_PANORAMA, VIDEO_ASTEROID, PHOTO_EHDR, VIDEO_ROCKET, VIDEO_DRONIE, VIDEO_CIRCLE, VIDEO_HELIX, VIDEO_BOOMERANG, VIDEO_DOLLY_ZOOM, PHOTO_HIGH_RESOLUTION, PHOTO_SUPER_RESOLUTION, PHOTO_SMART, INTERNAL_AI_SPOT_CHECKING, UNKNOWN
    }

    public enum ShootPhotoMode {
        SINGLE, HDR, BURST, AEB, INTERVAL, TIME_LAPSE, PANORAMA, RAW_BURST, SHALLOW_FOCUS, EHDR, HYPER_LIGHT, HYPER_LAPSE, SUPER_RESOLUTION, HIGH_RESOLUTION, UNKNOWN
    }

    public enum PhotoAEBCount {
        AEB_COUNT_3, AEB_COUNT_5, AEB_COUNT_7, UNKNOWN
    }

    public enum PhotoBurstCount {
        BURST_COUNT_2, BURST_COUNT_3, BURST_COUNT_5, BURST_COUNT_7, BURST_COUNT_10, BURST_COUNT_14, CONTINUOUS, UNKNOWN
    }

    public enum DisplayMode {
        VISUAL_ONLY, THERMAL_ONLY, PIP, MSX, OTHER
    }

    public enum LensType {
        ZOOM, WIDE, INFRARED_THERMAL, UNKNOWN
    }

    public enum ZoomDirection {
        ZOOM_OUT, ZOOM_IN, UNKNOWN
    }

    public enum ZoomSpeed {
        SLOWEST, SLOW, MODERATELY_SLOW, NORMAL, MODERATELY_FAST, FAST, FASTEST
    }

    /** The optical zoom range of a lens: focal lengths in 0.1 mm, from min to max in steps. */
    public static class OpticalZoomSpec {
        private final int maxFocalLength;
        private final int minFocalLength;
        private final int focalLengthStep;

        public OpticalZoomSpec(int maxFocalLength, int minFocalLength, int focalLengthStep) {
            this.maxFocalLength = maxFocalLength;
            this.minFocalLength = minFocalLength;
            this.focalLengthStep = focalLengthStep;
        }

        public int getMaxFocalLength() {
            return maxFocalLength;
        }

        public int getMinFocalLength() {
            return minFocalLength;
        }

        public int getFocalLengthStep() {
            return focalLengthStep;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OpticalZoomSpec && ((OpticalZoomSpec) o).maxFocalLength == maxFocalLength
                    && ((OpticalZoomSpec) o).minFocalLength == minFocalLength
                    && ((OpticalZoomSpec) o).focalLengthStep == focalLengthStep;
        }

        @Override
        public int hashCode() {
            return Objects.hash(maxFocalLength, minFocalLength, focalLengthStep);
        }
    }

    public enum ThermalPalette {
        WHITE_HOT, BLACK_HOT, FUSION, RAINBOW, IRONBOW_1, ICE_FIRE, SEPIA, GLOWBOW, IRONBOW_2, COLOR_1, COLOR_2, RAIN, RED_HOT, GREEN_HOT, ARCTIC, HOT_SPOT, RAINBOW2, GRAY, HOT_METAL, COLD_SPOT, UNKNOWN
    }

    public enum PIPPosition {
        IR_CENTER, IR_BOTTOM_RIGHT, IR_CENTER_RIGHT, IR_TOP_RIGHT, IR_BOTTOM_CENTER, IR_TOP_CENTER, IR_BOTTOM_LEFT, IR_CENTER_LEFT, IR_TOP_LEFT, SIDE_BY_SIDE, ALIGN, OTHER
    }

    public enum ExposureMode {
        PROGRAM, SHUTTER_PRIORITY, APERTURE_PRIORITY, MANUAL, CINE, UNKNOWN
    }

    public enum ISO {
        AUTO, ISO_50, ISO_100, ISO_200, ISO_400, ISO_800, ISO_1600, ISO_3200, ISO_6400, ISO_12800, ISO_25600,
        ISO_51200, ISO_102400, FIXED, UNKNOWN
    }

    public enum Aperture {
        F_1, F_1_DOT_2, F_1_DOT_3, F_1_DOT_4, F_1_DOT_6, F_1_DOT_7, F_1_DOT_8, F_2, F_2_DOT_2, F_2_DOT_4, F_2_DOT_5,
        F_2_DOT_6, F_2_DOT_8, F_3_DOT_2, F_3_DOT_4, F_3_DOT_5, F_4, F_4_DOT_5, F_4_DOT_8, F_5, F_5_DOT_6, F_6_DOT_3,
        F_6_DOT_8, F_7_DOT_1, F_8, F_9, F_9_DOT_6, F_10, F_11, F_13, F_14, F_16, F_18, F_19, F_20, F_22, F_25, F_28,
        F_32, F_37, F_41, F_45, F_52, F_58, F_64, UNKNOWN
    }

    public enum ShutterSpeed {
        SHUTTER_SPEED_1_20000, SHUTTER_SPEED_1_16000, SHUTTER_SPEED_1_12800, SHUTTER_SPEED_1_10000,
        SHUTTER_SPEED_1_8000, SHUTTER_SPEED_1_6400, SHUTTER_SPEED_1_6000, SHUTTER_SPEED_1_5000, SHUTTER_SPEED_1_4000,
        SHUTTER_SPEED_1_3200, SHUTTER_SPEED_1_3000, SHUTTER_SPEED_1_2500, SHUTTER_SPEED_1_2000, SHUTTER_SPEED_1_1600,
        SHUTTER_SPEED_1_1500, SHUTTER_SPEED_1_1250, SHUTTER_SPEED_1_1000, SHUTTER_SPEED_1_800, SHUTTER_SPEED_1_725,
        SHUTTER_SPEED_1_640, SHUTTER_SPEED_1_500, SHUTTER_SPEED_1_400, SHUTTER_SPEED_1_350, SHUTTER_SPEED_1_320,
        SHUTTER_SPEED_1_250, SHUTTER_SPEED_1_240, SHUTTER_SPEED_1_200, SHUTTER_SPEED_1_180, SHUTTER_SPEED_1_160,
        SHUTTER_SPEED_1_125, SHUTTER_SPEED_1_120, SHUTTER_SPEED_1_100, SHUTTER_SPEED_1_90, SHUTTER_SPEED_1_80,
        SHUTTER_SPEED_1_60, SHUTTER_SPEED_1_50, SHUTTER_SPEED_1_40, SHUTTER_SPEED_1_30, SHUTTER_SPEED_1_25,
        SHUTTER_SPEED_1_20, SHUTTER_SPEED_1_15, SHUTTER_SPEED_1_12_DOT_5, SHUTTER_SPEED_1_10, SHUTTER_SPEED_1_8,
        SHUTTER_SPEED_1_6_DOT_25, SHUTTER_SPEED_1_5, SHUTTER_SPEED_1_4, SHUTTER_SPEED_1_3, SHUTTER_SPEED_1_2_DOT_5,
        SHUTTER_SPEED_1_2, SHUTTER_SPEED_1_1_DOT_67, SHUTTER_SPEED_1_1_DOT_25, AUTO, SHUTTER_SPEED_1,
        SHUTTER_SPEED_1_DOT_3, SHUTTER_SPEED_1_DOT_6, SHUTTER_SPEED_2, SHUTTER_SPEED_2_DOT_5, SHUTTER_SPEED_3,
        SHUTTER_SPEED_3_DOT_2, SHUTTER_SPEED_4, SHUTTER_SPEED_5, SHUTTER_SPEED_6, SHUTTER_SPEED_7, SHUTTER_SPEED_8,
        SHUTTER_SPEED_9, SHUTTER_SPEED_10, SHUTTER_SPEED_13, SHUTTER_SPEED_15, SHUTTER_SPEED_20, SHUTTER_SPEED_25,
        SHUTTER_SPEED_30, UNKNOWN
    }

    public enum ExposureCompensation {
        N_5_0, N_4_7, N_4_3, N_4_0, N_3_7, N_3_3, N_3_0, N_2_7, N_2_3, N_2_0, N_1_7, N_1_3, N_1_0, N_0_7, N_0_3, N_0_0,
        P_0_3, P_0_7, P_1_0, P_1_3, P_1_7, P_2_0, P_2_3, P_2_7, P_3_0, P_3_3, P_3_7, P_4_0, P_4_3, P_4_7, P_5_0, FIXED,
        UNKNOWN
    }

    public enum MeteringMode {
        CENTER, AVERAGE, SPOT, UNKNOWN
    }

    public enum WhiteBalancePreset {
        AUTO, SUNNY, CLOUDY, WATER_SURFACE, INDOOR_INCANDESCENT, INDOOR_FLUORESCENT, CUSTOM, PRESET_NEUTRAL, UNKNOWN
    }

    public enum AntiFlickerFrequency {
        AUTO, MANUAL_60HZ, MANUAL_50HZ, DISABLED, UNKNOWN
    }

    public enum PhotoAspectRatio {
        RATIO_4_3, RATIO_16_9, RATIO_3_2, RATIO_1_1, RATIO_18_9, RATIO_5_4, UNKNOWN
    }

    public enum PhotoFileFormat {
        RAW, JPEG, RAW_AND_JPEG, TIFF_8_BIT, TIFF_14_BIT, TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION,
        TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION, RADIOMETRIC_JPEG, RADIOMETRIC_JPEG_LOW, RADIOMETRIC_JPEG_HIGH, UNKNOWN
    }

    public enum VideoResolution {
        RESOLUTION_640x480, RESOLUTION_640x512, RESOLUTION_1280x720, RESOLUTION_1920x1080, RESOLUTION_2704x1520,
        RESOLUTION_2720x1530, RESOLUTION_3840x1572, RESOLUTION_3840x2160, RESOLUTION_4096x2160, RESOLUTION_4608x2160,
        RESOLUTION_4608x2592, RESOLUTION_5280x2160, RESOLUTION_MAX, NO_SSD_VIDEO, RESOLUTION_5760X3240,
        RESOLUTION_6016X3200, RESOLUTION_2048x1080, RESOLUTION_5280x2972, RESOLUTION_336x256, RESOLUTION_3712x2088,
        RESOLUTION_3944x2088, RESOLUTION_2688x1512, RESOLUTION_640x360, RESOLUTION_720x576, RESOLUTION_7680x4320,
        RESOLUTION_5472x3078, UNKNOWN
    }

    public enum VideoFrameRate {
        FRAME_RATE_23_DOT_976_FPS, FRAME_RATE_24_FPS, FRAME_RATE_25_FPS, FRAME_RATE_29_DOT_970_FPS, FRAME_RATE_30_FPS,
        FRAME_RATE_47_DOT_950_FPS, FRAME_RATE_48_FPS, FRAME_RATE_50_FPS, FRAME_RATE_59_DOT_940_FPS, FRAME_RATE_60_FPS,
        FRAME_RATE_96_FPS, FRAME_RATE_100_FPS, FRAME_RATE_120_FPS, FRAME_RATE_240_FPS, FRAME_RATE_7_DOT_5_FPS,
        FRAME_RATE_90_FPS, FRAME_RATE_8_DOT_7_FPS, UNKNOWN
    }

    public enum VideoFileFormat {
        MOV, MP4, TIFF_SEQ, SEQ, UNKNOWN
    }

    public enum VideoStandard {
        PAL, NTSC, UNKNOWN
    }

    public static class PhotoTimeIntervalSettings {
        private final int captureCount;
        private final int timeIntervalInSeconds;

        public PhotoTimeIntervalSettings(int captureCount, int timeIntervalInSeconds) {
            this.captureCount = captureCount;
            this.timeIntervalInSeconds = timeIntervalInSeconds;
        }

        public int getCaptureCount() {
            return captureCount;
        }

        public int getTimeIntervalInSeconds() {
            return timeIntervalInSeconds;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PhotoTimeIntervalSettings
                    && ((PhotoTimeIntervalSettings) o).captureCount == captureCount
                    && ((PhotoTimeIntervalSettings) o).timeIntervalInSeconds == timeIntervalInSeconds;
        }

        @Override
        public int hashCode() {
            return Objects.hash(captureCount, timeIntervalInSeconds);
        }
    }
}
