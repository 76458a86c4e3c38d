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
