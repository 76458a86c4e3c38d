// The exposure, white balance and photo and video format settings of a stand-in camera (no SDK
// class): each setting's value and the values the camera offers, served under the camera's keys
// (KeyManager) as the SDK serves them. The camera refuses a value it does not offer, and an
// exposure value that its exposure mode leaves to the camera.
package standin.dji;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ExposureMode;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.MeteringMode;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;
import dji.common.camera.SettingsDefinitions.VideoFileFormat;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SettingsDefinitions.VideoStandard;
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Settings live in a map in insertion order, keyed by camera parameter, and reach the program only
 * after serve() runs: serve() pushes each offered list and value, then registers a setter for
 * every key. A set first checks the value against the setting's offered array, then against the
 * current exposure mode, before storing and re-pushing it. For white balance only the preset is
 * checked against the offered list. A CUSTOM preset also needs a colour temperature from 20 to
 * 100. Both serve() and set() lock this object, so setters never interleave with one another or
 * with a serve.
 */
public final class StandInLensSettings {
    /** Custom colour temperatures, in hundreds of kelvin. */
    private static final int MIN_COLOR_TEMPERATURE = 20;
    private static final int MAX_COLOR_TEMPERATURE = 100;

    private static final class Setting {
        final String rangeParam;
        final Object[] offered;
        Object value;

        Setting(String rangeParam, Object value, Object[] offered) {
            this.rangeParam = rangeParam;
            this.value = value;
            this.offered = offered;
        }
    }

    private final Function<String, DJIKey> key;
    private final Map<String, Setting> settings = new LinkedHashMap<>();

    /** The settings of a camera with a one-inch sensor; key makes the key of a setting's parameter. */
    public StandInLensSettings(Function<String, DJIKey> key) {
        this.key = key;
        add(CameraKey.EXPOSURE_MODE, CameraKey.EXPOSURE_MODE_RANGE, ExposureMode.PROGRAM,
                ExposureMode.PROGRAM, ExposureMode.SHUTTER_PRIORITY, ExposureMode.APERTURE_PRIORITY, ExposureMode.MANUAL);
        add(CameraKey.ISO, CameraKey.ISO_RANGE, ISO.ISO_100, ISO.ISO_100, ISO.ISO_200, ISO.ISO_400, ISO.ISO_800,
                ISO.ISO_1600, ISO.ISO_3200, ISO.ISO_6400, ISO.ISO_12800);
        add(CameraKey.APERTURE, CameraKey.APERTURE_RANGE, Aperture.F_5_DOT_6, Aperture.F_2_DOT_8, Aperture.F_3_DOT_2,
                Aperture.F_3_DOT_5, Aperture.F_4, Aperture.F_4_DOT_5, Aperture.F_5, Aperture.F_5_DOT_6, Aperture.F_6_DOT_3,
                Aperture.F_7_DOT_1, Aperture.F_8, Aperture.F_9, Aperture.F_10, Aperture.F_11);
        add(CameraKey.SHUTTER_SPEED, CameraKey.SHUTTER_SPEED_RANGE, ShutterSpeed.SHUTTER_SPEED_1_125,
                ShutterSpeed.SHUTTER_SPEED_1_8000, ShutterSpeed.SHUTTER_SPEED_1_4000, ShutterSpeed.SHUTTER_SPEED_1_2000,
                ShutterSpeed.SHUTTER_SPEED_1_1000, ShutterSpeed.SHUTTER_SPEED_1_500, ShutterSpeed.SHUTTER_SPEED_1_250,
                ShutterSpeed.SHUTTER_SPEED_1_125, ShutterSpeed.SHUTTER_SPEED_1_60, ShutterSpeed.SHUTTER_SPEED_1_30,
                ShutterSpeed.SHUTTER_SPEED_1_15, ShutterSpeed.SHUTTER_SPEED_1_8, ShutterSpeed.SHUTTER_SPEED_1_4,
                ShutterSpeed.SHUTTER_SPEED_1_2, ShutterSpeed.SHUTTER_SPEED_1, ShutterSpeed.SHUTTER_SPEED_2,
                ShutterSpeed.SHUTTER_SPEED_4, ShutterSpeed.SHUTTER_SPEED_8);
        add(CameraKey.EXPOSURE_COMPENSATION, CameraKey.EXPOSURE_COMPENSATION_RANGE, ExposureCompensation.N_0_0,
                Arrays.copyOfRange(ExposureCompensation.values(), ExposureCompensation.N_3_0.ordinal(), ExposureCompensation.P_3_0.ordinal() + 1));
        add(CameraKey.METERING_MODE, null, MeteringMode.CENTER, MeteringMode.CENTER, MeteringMode.AVERAGE, MeteringMode.SPOT);
        settings.put(CameraKey.WHITE_BALANCE, new Setting(null, new WhiteBalance(WhiteBalancePreset.AUTO, 0), new WhiteBalancePreset[]{
                WhiteBalancePreset.AUTO, WhiteBalancePreset.SUNNY, WhiteBalancePreset.CLOUDY, WhiteBalancePreset.INDOOR_INCANDESCENT,
                WhiteBalancePreset.INDOOR_FLUORESCENT, WhiteBalancePreset.CUSTOM}));
        add(CameraKey.ANTI_FLICKER_FREQUENCY, null, AntiFlickerFrequency.AUTO,
                AntiFlickerFrequency.AUTO, AntiFlickerFrequency.MANUAL_60HZ, AntiFlickerFrequency.MANUAL_50HZ);
        add(CameraKey.PHOTO_ASPECT_RATIO, CameraKey.PHOTO_ASPECT_RATIO_RANGE, PhotoAspectRatio.RATIO_3_2,
                PhotoAspectRatio.RATIO_3_2, PhotoAspectRatio.RATIO_4_3, PhotoAspectRatio.RATIO_16_9);
        add(CameraKey.PHOTO_FILE_FORMAT, CameraKey.PHOTO_FILE_FORMAT_RANGE, PhotoFileFormat.JPEG,
                PhotoFileFormat.RAW, PhotoFileFormat.JPEG, PhotoFileFormat.RAW_AND_JPEG);
        add(CameraKey.RESOLUTION_FRAME_RATE, CameraKey.VIDEO_RESOLUTION_FRAME_RATE_RANGE,
                video(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_4096x2160, VideoFrameRate.FRAME_RATE_24_FPS),
                video(VideoResolution.RESOLUTION_4096x2160, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_24_FPS),
                video(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_60_FPS),
                video(VideoResolution.RESOLUTION_2704x1520, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_2704x1520, VideoFrameRate.FRAME_RATE_60_FPS),
                video(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_60_FPS),
                video(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_120_FPS),
                video(VideoResolution.RESOLUTION_1280x720, VideoFrameRate.FRAME_RATE_30_FPS),
                video(VideoResolution.RESOLUTION_1280x720, VideoFrameRate.FRAME_RATE_60_FPS),
                video(VideoResolution.RESOLUTION_1280x720, VideoFrameRate.FRAME_RATE_120_FPS));
        add(CameraKey.VIDEO_FILE_FORMAT, CameraKey.VIDEO_FILE_FORMAT_RANGE, VideoFileFormat.MOV, VideoFileFormat.MOV, VideoFileFormat.MP4);
        add(CameraKey.VIDEO_STANDARD, CameraKey.VIDEO_STANDARD_RANGE, VideoStandard.NTSC, VideoStandard.PAL, VideoStandard.NTSC);
    }

    @SafeVarargs
    private final <T> void add(String param, String rangeParam, T value, T... offered) {
        settings.put(param, new Setting(rangeParam, value, offered));
    }

    private static ResolutionAndFrameRate video(VideoResolution resolution, VideoFrameRate frameRate) {
        return new ResolutionAndFrameRate(resolution, frameRate);
    }

    /** Pushes the settings' values and what the camera offers, and takes the program's changes. */
    public synchronized void serve() {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(key.apply(CameraKey.IS_METERING_MODE_SUPPORTED), true);
        for (Map.Entry<String, Setting> entry : settings.entrySet()) {
            final String param = entry.getKey();
            final Setting setting = entry.getValue();
            if (setting.rangeParam != null) {
                keyManager.standInPush(key.apply(setting.rangeParam), setting.offered.clone());
            }
            keyManager.standInPush(key.apply(param), setting.value);
            keyManager.standInOnSet(key.apply(param), value -> set(param, value));
        }
    }

    private synchronized DJIError set(String param, Object value) {
        final Setting setting = settings.get(param);
        if (!offered(setting, value)) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        if (leftToTheCamera(param)) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        setting.value = value;
        KeyManager.getInstance().standInPush(key.apply(param), value);
        return null;
    }

    private static boolean offered(Setting setting, Object value) {
        if (value instanceof WhiteBalance) {
            final WhiteBalance whiteBalance = (WhiteBalance) value;
            return Arrays.asList(setting.offered).contains(whiteBalance.getWhiteBalancePreset())
                    && (whiteBalance.getWhiteBalancePreset() != WhiteBalancePreset.CUSTOM
                    || (whiteBalance.getColorTemperature() >= MIN_COLOR_TEMPERATURE && whiteBalance.getColorTemperature() <= MAX_COLOR_TEMPERATURE));
        }
        return Arrays.asList(setting.offered).contains(value);
    }

    /**
     * ISO is set by hand in MANUAL mode only, the shutter speed in MANUAL and SHUTTER_PRIORITY, the
     * aperture in MANUAL and APERTURE_PRIORITY; the exposure compensation in every mode but MANUAL.
     */
    private boolean leftToTheCamera(String param) {
        final Object mode = settings.get(CameraKey.EXPOSURE_MODE).value;
        switch (param) {
            case CameraKey.ISO:
                return mode != ExposureMode.MANUAL;
            case CameraKey.SHUTTER_SPEED:
                return mode != ExposureMode.MANUAL && mode != ExposureMode.SHUTTER_PRIORITY;
            case CameraKey.APERTURE:
                return mode != ExposureMode.MANUAL && mode != ExposureMode.APERTURE_PRIORITY;
            case CameraKey.EXPOSURE_COMPENSATION:
                return mode == ExposureMode.MANUAL;
            default:
                return false;
        }
    }
}
