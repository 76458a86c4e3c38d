/*
 * Maps camera, lens and video-link setting values to Android drawable and string resource ids so a
 * UI can show an icon or label for each setting, and maps exposure-compensation label ids back to
 * values. Each lookup is a stateless static method that takes one setting (or a mode plus its
 * count, or a resolution and frame-rate pair) and returns an int id. A return of -1 means the
 * input has no resource. There is no shared state and no required call order. Methods that test
 * for null, or compare with ==, return -1 for null. The few that switch directly on the argument
 * need a non-null value. getCompensationText and toCompensation convert in opposite directions,
 * and fromCompensation applies the first to a list.
 */
package com.dalrevo.android.vsm.dji.utils;

import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.AntiFlickerFrequency;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio;
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.VideoFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoResolution;
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.VideoDataChannel;
import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.airlink.LightbridgeTransmissionMode;
import dji.common.airlink.WifiDataRate;

import java.util.List;

/**
 * Holds only static lookups; it is final and its constructor is private, so it is never
 * instantiated or subclassed.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * Picks a photo-mode icon that also shows the shot count for burst and AEB modes, so the count
     * arguments matter only for those two modes. The mode itself is switched on without a null
     * check, so a null mode throws NullPointerException. The count arguments may be null.
     */
    public static int getPhotoModeAndParamsIcon(ShootPhotoMode shootPhotoMode, PhotoBurstCount photoBurstCount, PhotoAEBCount photoAEBCount) {
        switch (shootPhotoMode) {
            case SINGLE:
                return R.drawable.advanced_more_photomode_single;
            case HDR:
                return R.drawable.advanced_more_photomode_hdr;
            case BURST:
                // A null count, or a count other than 3, 5 or 7, falls through to the count-less
                // burst icon below. For example, BURST with BURST_COUNT_5 gives the burst5 icon,
                // and BURST with a null count gives the plain burst icon.
                if (photoBurstCount != null) {
                    if (photoBurstCount == PhotoBurstCount.BURST_COUNT_3) {
                        return R.drawable.advanced_more_photomode_burst3;
                    } else if (photoBurstCount == PhotoBurstCount.BURST_COUNT_5) {
                        return R.drawable.advanced_more_photomode_burst5;
                    } else if (photoBurstCount == PhotoBurstCount.BURST_COUNT_7) {
                        return R.drawable.advanced_more_photomode_burst7;
                    }
                }
                return R.drawable.advanced_more_photomode_burst;
            case AEB:
                // As with burst, only counts 3 and 5 get a numbered AEB icon. A null count or any
                // other count uses the generic AEB icon.
                if (photoAEBCount != null) {
                    if (photoAEBCount == PhotoAEBCount.AEB_COUNT_3) {
                        return R.drawable.advanced_more_photomode_aeb3;
                    } else if (photoAEBCount == PhotoAEBCount.AEB_COUNT_5) {
                        return R.drawable.advanced_more_photomode_aeb5;
                    }
                }
                return R.drawable.advanced_more_photomode_aeb;
            case INTERVAL:
                return R.drawable.advanced_more_photomode_timer;
        }
        // Reached for PANORAMA and for every mode not listed above, such as TIME_LAPSE. Unlike
        // getPhotoModeIcon, this method has no panorama icon.
        return -1;
    }

    /**
     * Count-less variant of the icon lookup: it covers the same five modes plus PANORAMA, and
     * returns -1 for null or any other mode.
     */
    public static int getPhotoModeIcon(ShootPhotoMode shootPhotoMode) {
        if (shootPhotoMode != null) {
            switch (shootPhotoMode) {
                case SINGLE:
                    return R.drawable.advanced_more_photomode_single;
                case HDR:
                    return R.drawable.advanced_more_photomode_hdr;
                case BURST:
                    return R.drawable.advanced_more_photomode_burst;
                case AEB:
                    return R.drawable.advanced_more_photomode_aeb;
                case INTERVAL:
                    return R.drawable.advanced_more_photomode_timer;
                case PANORAMA:
                    return R.drawable.advanced_more_photomode_panorama;
            }
        }
        return -1;
    }

    /**
     * Returns the long display label for a photo mode. It covers thirteen modes, but not UNKNOWN,
     * which falls to -1 here; getPhotoModeShortText does map UNKNOWN to a label.
     */
    public static int getPhotoModeStringId(ShootPhotoMode shootPhotoMode) {
        if (shootPhotoMode != null) {
            switch (shootPhotoMode) {
                case SINGLE:
                    return R.string.SINGLE;
                case HDR:
                    return R.string.HDR;
                case BURST:
                    return R.string.BURST;
                case AEB:
                    return R.string.AEB;
                case INTERVAL:
                    return R.string.INTERVAL;
                case PANORAMA:
                    return R.string.Panorama;
                case TIME_LAPSE:
                    return R.string.TimeLapse;
                case SHALLOW_FOCUS:
                    return R.string.SHALLOW_FOCUS;
                case EHDR:
                    return R.string.EHDR;
                case HYPER_LIGHT:
                    return R.string.HYPER_LIGHT;
                case HYPER_LAPSE:
                    return R.string.HYPER_LAPSE;
                case SUPER_RESOLUTION:
                    return R.string.SUPER_RESOLUTION;
                case RAW_BURST:
                    return R.string.RAWBurst;
            }
        }
        return -1;
    }

    /**
     * Uses == instead of a switch, so null is accepted and yields -1. Only 4:3 and 16:9 have
     * icons; RATIO_3_2 has a text label in getPhotoAspectRatioText but gets -1 here.
     */
    public static int getPhotoAspectRatioIcon(PhotoAspectRatio photoAspectRatio) {
        if (photoAspectRatio == PhotoAspectRatio.RATIO_4_3) {
            return R.drawable.advanced_more_picturesize_large_4x3;
        } else if (photoAspectRatio == PhotoAspectRatio.RATIO_16_9) {
            return R.drawable.advanced_more_picturesize_large_16x9;
        }
        return -1;
    }

    /**
     * Text counterpart of the aspect-ratio icon lookup, adding a 3:2 label; null or any other
     * ratio gives -1.
     */
    public static int getPhotoAspectRatioText(PhotoAspectRatio photoAspectRatio) {
        if (photoAspectRatio != null) {
            switch (photoAspectRatio) {
                case RATIO_4_3:
                    return R.string.RATIO_4_3;
                case RATIO_16_9:
                    return R.string.RATIO_16_9;
                case RATIO_3_2:
                    return R.string.RATIO_3_2;
            }
        }
        return -1;
    }

    /**
     * Only JPEG, RAW and RAW_AND_JPEG have icons. The radiometric and TIFF formats, which do have
     * labels in getPhotoFileFormatText, return -1, as does null.
     */
    public static int getPhotoFileFormatIcon(PhotoFileFormat photoFileFormat) {
        if (photoFileFormat == PhotoFileFormat.JPEG) {
            return R.drawable.advanced_more_photoformat_jpeg;
        } else if (photoFileFormat == PhotoFileFormat.RAW) {
            return R.drawable.advanced_more_photoformat_raw;
        } else if (photoFileFormat == PhotoFileFormat.RAW_AND_JPEG) {
            return R.drawable.advanced_more_photoformat_jpeg_raw;
        }
        return -1;
    }

    /**
     * Returns a label for the display mode. Unlike the other text lookups, a non-null mode that no
     * case matches yields the UNKNOWN label rather than -1; only a null mode gives -1.
     */
    public static int getDisplayModeFormat(DisplayMode displayMode) {
        if (displayMode != null) {
            // Preset to the UNKNOWN label so that an unmatched mode leaves this value in place
            // after the switch.
            int result = R.string.UNKNOWN;
            switch (displayMode) {
                case MSX:
                    result = R.string.MSX;
                    break;
                case PIP:
                    result = R.string.PIP;
                    break;
                case THERMAL_ONLY:
                    result = R.string.THERMAL_ONLY;
                    break;
                case VISUAL_ONLY:
                    result = R.string.VISUAL_ONLY;
                    break;
                case OTHER:
                    result = R.string.OTHER_DP;
                    break;
            }
            return result;
        }
        // Null display mode: no label at all, which callers can tell apart from the UNKNOWN label
        // above.
        return -1;
    }

    /**
     * Covers every file format that has an icon, plus the radiometric JPEG and three TIFF
     * variants; null or any unlisted format gives -1.
     */
    public static int getPhotoFileFormatText(PhotoFileFormat photoFileFormat) {
        if (photoFileFormat != null) {
            switch (photoFileFormat) {
                case JPEG:
                    return R.string.JPEG;
                case RAW:
                    return R.string.RAW;
                case RAW_AND_JPEG:
                    return R.string.RAW_AND_JPEG;
                case RADIOMETRIC_JPEG:
                    return R.string.RADIOMETRIC_JPEG;
                case TIFF_14_BIT:
                    return R.string.TIFF_14_BIT;
                case TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION:
                    return R.string.TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION;
                case TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION:
                    return R.string.TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION;
            }
        }
        return -1;
    }

    /**
     * Short labels for every mode that getPhotoModeStringId handles, plus UNKNOWN. The switch has
     * no null check, so a null mode throws NullPointerException instead of returning -1.
     */
    public static int getPhotoModeShortText(ShootPhotoMode shootPhotoMode) {
        switch (shootPhotoMode) {
            case SINGLE:
                return R.string.SINGLE_short_text;
            case HDR:
                return R.string.HDR_short_text;
            case BURST:
                return R.string.BURST_short_text;
            case AEB:
                return R.string.AEB_short_text;
            case INTERVAL:
                return R.string.INTERVAL_short_text;
            case PANORAMA:
                return R.string.PANORAMA_short_text;
            case TIME_LAPSE:
                return R.string.TIME_LAPSE_short_text;
            case SHALLOW_FOCUS:
                return R.string.SHALLOW_FOCUS_short_text;
            case EHDR:
                return R.string.EHDR_short_text;
            case HYPER_LIGHT:
                return R.string.HYPER_LIGHT_short_text;
            case HYPER_LAPSE:
                return R.string.HYPER_LAPSE_short_text;
            case SUPER_RESOLUTION:
                return R.string.SUPER_RESOLUTION_short_text;
            case RAW_BURST:
                return R.string.RAW_BURST_short_text;
            case UNKNOWN:
                return R.string.UNKNOWN;
        }

        return -1;
    }


    /**
     * Null-safe through == comparison. Only MP4 and MOV have icons; any other container format
     * gives -1.
     */
    public static int getVideoFileFormatIcon(VideoFileFormat videoFileFormat) {
        if (videoFileFormat == VideoFileFormat.MP4) {
            return R.drawable.advanced_more_videostoreformat_mp4;
        } else if (videoFileFormat == VideoFileFormat.MOV) {
            return R.drawable.advanced_more_videostoreformat_mov;
        }
        return -1;
    }

    /**
     * Null-safe through == comparison; PAL and NTSC each have an icon, anything else gives -1.
     */
    public static int getVideoStandardIcon(VideoStandard videoStandard) {
        if (videoStandard == VideoStandard.PAL) {
            return R.drawable.advanced_more_videotype_pal;
        } else if (videoStandard == VideoStandard.NTSC) {
            return R.drawable.advanced_more_videotype_ntsc;
        }
        return -1;
    }

    /**
     * Chooses one icon for a resolution and frame-rate pair by switching on resolution first, then
     * on frame rate. A pair with no icon, or a null wrapper or field, yields -1.
     */
    public static int getVideoResolutionAndFrameRateIcon(ResolutionAndFrameRate resolutionAndFrameRate) {
        if (resolutionAndFrameRate == null) {
            return -1;
        }
        // Both parts are read once into locals so the null check below and the two switches see
        // the same values.
        VideoResolution videoResolution = resolutionAndFrameRate.getResolution();
        VideoFrameRate videoFrameRate = resolutionAndFrameRate.getFrameRate();

        // Both switches need non-null enums; without this check a missing part would throw
        // NullPointerException in the switch.
        if (videoResolution == null || videoFrameRate == null) {
            return -1;
        }

        switch (videoResolution) {
            case RESOLUTION_4096x2160:
                // The fractional NTSC-style rates share the icon of the integer rate next to them.
                // For example, 4096x2160 at FRAME_RATE_23_DOT_976_FPS returns the 24p icon, and
                // FRAME_RATE_29_DOT_970_FPS returns the 30p icon.
                switch (videoFrameRate) {
                    case FRAME_RATE_24_FPS:
                    case FRAME_RATE_23_DOT_976_FPS:
                        return R.drawable.advanced_more_videoformat_4096x2160_24p;
                    case FRAME_RATE_25_FPS:
                        return R.drawable.advanced_more_videoformat_4096x2160_25p;
                    case FRAME_RATE_29_DOT_970_FPS:
                    case FRAME_RATE_30_FPS:
                        return R.drawable.advanced_more_videoformat_4096x2160_30p;
                }
                // A frame rate with no case in the inner switch breaks out to the final -1. For
                // example, 4096x2160 at FRAME_RATE_60_FPS has no icon.
                break;
            case RESOLUTION_3840x2160:
                switch (videoFrameRate) {
                    case FRAME_RATE_24_FPS:
                    case FRAME_RATE_23_DOT_976_FPS:
                        return R.drawable.advanced_more_videoformat_3840x2160_24p;
                    case FRAME_RATE_25_FPS:
                        return R.drawable.advanced_more_videoformat_3840x2160_25p;
                    case FRAME_RATE_29_DOT_970_FPS:
                    case FRAME_RATE_30_FPS:
                        return R.drawable.advanced_more_videoformat_3840x2160_30p;
                }
                break;
            case RESOLUTION_2704x1520:
                switch (videoFrameRate) {
                    case FRAME_RATE_24_FPS:
                    case FRAME_RATE_23_DOT_976_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_24p;
                    case FRAME_RATE_25_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_25p;
                    case FRAME_RATE_29_DOT_970_FPS:
                    case FRAME_RATE_30_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_30p;
                    // The two 2.7K-wide and smaller resolutions also offer 48, 50 and 60p icons,
                    // with 47.950 and 59.940 grouped under 48p and 60p.
                    case FRAME_RATE_47_DOT_950_FPS:
                    case FRAME_RATE_48_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_48p;
                    case FRAME_RATE_50_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_50p;
                    case FRAME_RATE_59_DOT_940_FPS:
                    case FRAME_RATE_60_FPS:
                        return R.drawable.advanced_more_videoformat_2704x1520_60p;
                }
                break;
            case RESOLUTION_1920x1080:
                switch (videoFrameRate) {
                    case FRAME_RATE_24_FPS:
                    case FRAME_RATE_23_DOT_976_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_24p;
                    case FRAME_RATE_25_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_25p;
                    case FRAME_RATE_29_DOT_970_FPS:
                    case FRAME_RATE_30_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_30p;
                    case FRAME_RATE_47_DOT_950_FPS:
                    case FRAME_RATE_48_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_48p;
                    case FRAME_RATE_50_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_50p;
                    case FRAME_RATE_59_DOT_940_FPS:
                    case FRAME_RATE_60_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_60p;
                    // 120p icons exist only for 1920x1080 and 1280x720; asking for 120 fps at
                    // 2704x1520 returns -1.
                    case FRAME_RATE_120_FPS:
                        return R.drawable.advanced_more_videoformat_1920x1080_120p;
                }
                break;
            case RESOLUTION_1280x720:
                switch (videoFrameRate) {
                    case FRAME_RATE_24_FPS:
                    case FRAME_RATE_23_DOT_976_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_24p;
                    case FRAME_RATE_25_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_25p;
                    case FRAME_RATE_29_DOT_970_FPS:
                    case FRAME_RATE_30_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_30p;
                    case FRAME_RATE_47_DOT_950_FPS:
                    case FRAME_RATE_48_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_48p;
                    case FRAME_RATE_50_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_50p;
                    case FRAME_RATE_59_DOT_940_FPS:
                    case FRAME_RATE_60_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_60p;
                    case FRAME_RATE_120_FPS:
                        return R.drawable.advanced_more_videoformat_1280x720_120p;
                }
                break;
            // Any resolution other than the five above, such as RESOLUTION_640x480, has no
            // combined icon.
            default:
                break;
        }
        return -1;
    }

    /**
     * Resolution-only icon for the same five resolutions as the combined lookup. The two 2160-line
     * sizes get separate full and non-full 4K icons. Null or any other resolution gives -1.
     */
    public static int getVideoResolutionIcon(VideoResolution videoResolution) {
        if (videoResolution != null) {
            switch (videoResolution) {
                case RESOLUTION_4096x2160:
                    return R.drawable.advanced_more_videoformat_4kfull;
                case RESOLUTION_3840x2160:
                    return R.drawable.advanced_more_videoformat_4knotfull;
                case RESOLUTION_2704x1520:
                    return R.drawable.advanced_more_videoformat_2704p;
                case RESOLUTION_1920x1080:
                    return R.drawable.advanced_more_videoformat_1080p;
                case RESOLUTION_1280x720:
                    return R.drawable.advanced_more_videoformat_720p;
            }
        }
        return -1;
    }

    /**
     * Switches on the preset inside the white-balance value. Only the five listed presets have
     * icons.
     */
    public static int getWhiteBalanceIcon(WhiteBalance whiteBalance) {
        // Checks both the wrapper and its preset, because switching on a null preset would throw
        // NullPointerException.
        if (whiteBalance == null || whiteBalance.getWhiteBalancePreset() == null) {
            return -1;
        }
        switch (whiteBalance.getWhiteBalancePreset()) {
            case AUTO:
                return R.drawable.advanced_more_whitebalance_auto;
            case SUNNY:
                return R.drawable.advanced_more_whitebalance_sunny;
            case CLOUDY:
                return R.drawable.advanced_more_whitebalance_cloudy;
            case INDOOR_INCANDESCENT:
                return R.drawable.advanced_more_whitebalance_incandescent;
            case INDOOR_FLUORESCENT:
                return R.drawable.advanced_more_whitebalance_fluorescent;
        }
        return -1;
    }

    /**
     * Maps each compensation step from -5.0 to +5.0 in thirds of a stop (31 values), plus FIXED,
     * to its label id. Null or any unlisted value gives -1. toCompensation reverses this mapping.
     */
    public static int getCompensationText(ExposureCompensation exposureCompensation) {
        if (exposureCompensation != null) {
            switch (exposureCompensation) {
                case N_5_0:
                    return R.string.N_5_0;
                case N_4_7:
                    return R.string.N_4_7;
                case N_4_3:
                    return R.string.N_4_3;
                case N_4_0:
                    return R.string.N_4_0;
                case N_3_7:
                    return R.string.N_3_7;
                case N_3_3:
                    return R.string.N_3_3;
                case N_3_0:
                    return R.string.N_3_0;
                case N_2_7:
                    return R.string.N_2_7;
                case N_2_3:
                    return R.string.N_2_3;
                case N_2_0:
                    return R.string.N_2_0;
                case N_1_7:
                    return R.string.N_1_7;
                case N_1_3:
                    return R.string.N_1_3;
                case N_1_0:
                    return R.string.N_1_0;
                case N_0_7:
                    return R.string.N_0_7;
                case N_0_3:
                    return R.string.N_0_3;
                case N_0_0:
                    return R.string.N_0_0;
                case P_0_3:
                    return R.string.P_0_3;
                case P_0_7:
                    return R.string.P_0_7;
                case P_1_0:
                    return R.string.P_1_0;
                case P_1_3:
                    return R.string.P_1_3;
                case P_1_7:
                    return R.string.P_1_7;
                case P_2_0:
                    return R.string.P_2_0;
                case P_2_3:
                    return R.string.P_2_3;
                case P_2_7:
                    return R.string.P_2_7;
                case P_3_0:
                    return R.string.P_3_0;
                case P_3_3:
                    return R.string.P_3_3;
                case P_3_7:
                    return R.string.P_3_7;
                case P_4_0:
                    return R.string.P_4_0;
                case P_4_3:
                    return R.string.P_4_3;
                case P_4_7:
                    return R.string.P_4_7;
                case P_5_0:
                    return R.string.P_5_0;
                // FIXED has a label here but is not handled by toCompensation, so its id converts
                // back to null rather than to FIXED.
                case FIXED:
                    return R.string.ExposureCompensation_FIXED;
            }
        }
        return -1;
    }

    /**
     * Inverse of getCompensationText: it compares the id against each of the 31 step labels in
     * turn and returns the matching value. For any x except FIXED,
     * toCompensation(getCompensationText(x)) returns x.
     */
    public static ExposureCompensation toCompensation(int id) {
        if (R.string.N_5_0 == id) {
            return ExposureCompensation.N_5_0;
        } else if (R.string.N_4_7 == id) {
            return ExposureCompensation.N_4_7;
        } else if (R.string.N_4_3 == id) {
            return ExposureCompensation.N_4_3;
        } else if (R.string.N_4_0 == id) {
            return ExposureCompensation.N_4_0;
        } else if (R.string.N_3_7 == id) {
            return ExposureCompensation.N_3_7;
        } else if (R.string.N_3_3 == id) {
            return ExposureCompensation.N_3_3;
        } else if (R.string.N_3_0 == id) {
            return ExposureCompensation.N_3_0;
        } else if (R.string.N_2_7 == id) {
            return ExposureCompensation.N_2_7;
        } else if (R.string.N_2_3 == id) {
            return ExposureCompensation.N_2_3;
        } else if (R.string.N_2_0 == id) {
            return ExposureCompensation.N_2_0;
        } else if (R.string.N_1_7 == id) {
            return ExposureCompensation.N_1_7;
        } else if (R.string.N_1_3 == id) {
            return ExposureCompensation.N_1_3;
        } else if (R.string.N_1_0 == id) {
            return ExposureCompensation.N_1_0;
        } else if (R.string.N_0_7 == id) {
            return ExposureCompensation.N_0_7;
        } else if (R.string.N_0_3 == id) {
            return ExposureCompensation.N_0_3;
        } else if (R.string.N_0_0 == id) {
            return ExposureCompensation.N_0_0;
        } else if (R.string.P_0_3 == id) {
            return ExposureCompensation.P_0_3;
        } else if (R.string.P_0_7 == id) {
            return ExposureCompensation.P_0_7;
        } else if (R.string.P_1_0 == id) {
            return ExposureCompensation.P_1_0;
        } else if (R.string.P_1_3 == id) {
            return ExposureCompensation.P_1_3;
        } else if (R.string.P_1_7 == id) {
            return ExposureCompensation.P_1_7;
        } else if (R.string.P_2_0 == id) {
            return ExposureCompensation.P_2_0;
        } else if (R.string.P_2_3 == id) {
            return ExposureCompensation.P_2_3;
        } else if (R.string.P_2_7 == id) {
            return ExposureCompensation.P_2_7;
        } else if (R.string.P_3_0 == id) {
            return ExposureCompensation.P_3_0;
        } else if (R.string.P_3_3 == id) {
            return ExposureCompensation.P_3_3;
        } else if (R.string.P_3_7 == id) {
            return ExposureCompensation.P_3_7;
        } else if (R.string.P_4_0 == id) {
            return ExposureCompensation.P_4_0;
        } else if (R.string.P_4_3 == id) {
            return ExposureCompensation.P_4_3;
        } else if (R.string.P_4_7 == id) {
            return ExposureCompensation.P_4_7;
        } else if (R.string.P_5_0 == id) {
            return ExposureCompensation.P_5_0;
        }
        // Returned for the FIXED label, for -1 and for any id that is not one of the 31 step
        // labels; callers must handle null.
        return null;
    }

    /**
     * Converts a list of compensation values into their label ids. The array keeps the list order
     * and length, so index i in the result belongs to element i.
     */
    public static Integer[] fromCompensation(List<ExposureCompensation> list) {
        // Null and empty input both give a zero-length array, never null.
        if (list == null || list.size() == 0) {
            return new Integer[0];
        }
        Integer[] ids = new Integer[list.size()];

        for (int i = 0; i < ids.length; i++) {
            // Entries are not filtered: a null element, or one with no label, is stored as -1. For
            // example, [N_1_0, null] gives [label for N_1_0, -1].
            ids[i] = getCompensationText(list.get(i));
        }
        return ids;
    }

    /**
     * Icon for the anti-flicker setting; only auto, 50 Hz and 60 Hz are mapped, and null or
     * anything else gives -1.
     */
    public static int getAntiFlickerIcon(AntiFlickerFrequency antiFlickerFrequency) {
        if (antiFlickerFrequency != null) {
            switch (antiFlickerFrequency) {
                case AUTO:
                    return R.drawable.advanced_more_antifliker_auto;
                case MANUAL_50HZ:
                    return R.drawable.advanced_more_antifliker_50hz;
                case MANUAL_60HZ:
                    return R.drawable.advanced_more_antifliker_60hz;
            }
        }
        return -1;
    }

    /**
     * Text counterpart of getAntiFlickerIcon, covering the same three values.
     */
    public static int getAntiFlickerText(AntiFlickerFrequency antiFlickerFrequency) {
        if (antiFlickerFrequency != null) {
            switch (antiFlickerFrequency) {
                case AUTO:
                    return R.string.AntiFlicker_Auto;
                case MANUAL_50HZ:
                    return R.string.AntiFlicker_50Hz;
                case MANUAL_60HZ:
                    return R.string.AntiFlicker_60Hz;
            }
        }
        return -1;
    }

    /**
     * Labels the auto, manual and AFC focus modes; null or any other mode gives -1.
     */
    public static int getFocusModeText(FocusMode focusMode) {
        if (focusMode != null) {
            switch (focusMode) {
                case AUTO:
                    return R.string.focus_mode_auto;
                case MANUAL:
                    return R.string.focus_mode_manual;
                case AFC:
                    return R.string.focus_mode_afc;
            }
        }
        return -1;
    }

    /**
     * Boxed Boolean gives three outcomes: true and false map to on and off labels, and null,
     * meaning the state is unknown, maps to -1.
     */
    public static int getFocusAssistantText(Boolean isOn) {
        if (isOn != null) {
            // Unboxing here is safe only because of the null check just above.
            return isOn ? R.string.focus_assistant_on : R.string.focus_assistant_off;
        }
        return -1;
    }

    /**
     * Same three-way pattern as getFocusAssistantText, for the overexposure warning.
     */
    public static int getOverexposureWarningEnabledText(Boolean isOn) {
        if (isOn != null) {
            return isOn ? R.string.overexposure_warning_on : R.string.overexposure_warning_off;
        }
        return -1;
    }

    /**
     * Labels the video source selected for the link. Its UNKNOWN value gets the shared UNKNOWN
     * label, while null gives -1.
     */
    public static int getLbVideoDataChannelText(VideoDataChannel videoDataChannel) {
        if (videoDataChannel != null) {
            switch (videoDataChannel) {
                case FPV_CAMERA:
                    return R.string.FPV_CAMERA;
                case HD_GIMBAL:
                    return R.string.HD_GIMBAL;
                case HDMI:
                    return R.string.HDMI;
                case AV:
                    return R.string.AV;
                case UNKNOWN:
                    return R.string.UNKNOWN;
            }
        }
        return -1;
    }

    /**
     * Labels the link transmission mode; UNKNOWN maps to the shared UNKNOWN label and null to -1.
     */
    public static int getLightbridgeTransmissionModeText(LightbridgeTransmissionMode lightbridgeTransmissionMode) {
        if (lightbridgeTransmissionMode != null) {
            switch (lightbridgeTransmissionMode) {
                case HIGH_QUALITY:
                    return R.string.HIGH_QUALITY;
                case LOW_LATENCY:
                    return R.string.LOW_LATENCY;
                case UNKNOWN:
                    return R.string.UNKNOWN;
            }
        }
        return -1;
    }

    /**
     * Labels the four fixed bandwidths; UNKNOWN maps to the shared UNKNOWN label, and null or any
     * other rate gives -1.
     */
    public static int getLightbridgeDataRateText(LightbridgeDataRate lightbridgeDataRate) {
        if (lightbridgeDataRate != null) {
            switch (lightbridgeDataRate) {
                case BANDWIDTH_4_MBPS:
                    return R.string.BANDWIDTH_4_MBPS;
                case BANDWIDTH_6_MBPS:
                    return R.string.BANDWIDTH_6_MBPS;
                case BANDWIDTH_8_MBPS:
                    return R.string.BANDWIDTH_8_MBPS;
                case BANDWIDTH_10_MBPS:
                    return R.string.BANDWIDTH_10_MBPS;
                case UNKNOWN:
                    return R.string.UNKNOWN;
            }
        }
        return -1;
    }

    /**
     * Labels the three Wi-Fi data rates; UNKNOWN maps to the shared UNKNOWN label, and null or any
     * other rate gives -1.
     */
    public static int getWiFiDataRateText(WifiDataRate wifiDataRate) {
        if (wifiDataRate != null) {
            switch (wifiDataRate) {
                case RATE_1_MBPS:
                    return R.string.RATE_1_MBPS;
                case RATE_2_MBPS:
                    return R.string.RATE_2_MBPS;
                case RATE_4_MBPS:
                    return R.string.RATE_4_MBPS;
                case UNKNOWN:
                    return R.string.UNKNOWN;
            }
        }
        return -1;
    }

    /**
     * Labels auto or manual channel selection; UNKNOWN maps to the shared UNKNOWN label and null
     * to -1.
     */
    public static int getChannelSelectionModeText(ChannelSelectionMode channelSelectionMode) {
        if (channelSelectionMode != null) {
            switch (channelSelectionMode) {
                case AUTO:
                    return R.string.AUTO;
                case MANUAL:
                    return R.string.MANUAL;
                case UNKNOWN:
                    return R.string.UNKNOWN;
            }
        }
        return -1;
    }

    /**
     * Label for a video resolution, covering many more sizes than the icon lookups, plus the max,
     * no-SSD and unknown values. There is no null check, so null throws NullPointerException; a
     * non-null value with no case gives -1.
     */
    public static int getResolutionTextId(VideoResolution videoResolution) {
        switch (videoResolution) {
            case RESOLUTION_4096x2160:
                return R.string.Resolution_4096x2160;
            case RESOLUTION_3840x2160:
                return R.string.Resolution_3840x2160;
            case RESOLUTION_2704x1520:
                return R.string.Resolution_2704x1520;
            case RESOLUTION_1920x1080:
                return R.string.Resolution_1920x1080;
            case RESOLUTION_1280x720:
                return R.string.Resolution_1280x720;
            case RESOLUTION_MAX:
                return R.string.MaxResolution;
            case NO_SSD_VIDEO:
                return R.string.Resolution_no_ssd_video;
            case RESOLUTION_640x480:
                return R.string.Resolution_640x480;
            case RESOLUTION_640x512:
                return R.string.Resolution_640x512;
            case RESOLUTION_720x576:
                return R.string.Resolution_720x576;
            case RESOLUTION_640x360:
                return R.string.Resolution_640x360;
            case RESOLUTION_2688x1512:
                return R.string.Resolution_2688x1512;
            case RESOLUTION_3712x2088:
                return R.string.Resolution_3712x2088;
            case RESOLUTION_3944x2088:
                return R.string.Resolution_3944x2088;
            case RESOLUTION_336x256:
                return R.string.Resolution_336x256;
            case RESOLUTION_5280x2972:
                return R.string.Resolution_5280x2972;
            case RESOLUTION_2048x1080:
                return R.string.Resolution_2048x1080;
            case RESOLUTION_6016X3200:
                return R.string.Resolution_6016X3200;
            case RESOLUTION_5760X3240:
                return R.string.Resolution_5760X3240;
            case RESOLUTION_7680x4320:
                return R.string.Resolution_7680x4320;
            case RESOLUTION_3840x1572:
                return R.string.Resolution_3840x1572;
            case RESOLUTION_2720x1530:
                return R.string.Resolution_2720x1530;
            case RESOLUTION_5280x2160:
                return R.string.Resolution_5280x2160;
            case RESOLUTION_4608x2160:
                return R.string.Resolution_4608x2160;
            case RESOLUTION_4608x2592:
                return R.string.Resolution_4608x2592;
            case UNKNOWN:
                return R.string.Resolution_unknown;
        }

        return -1;
    }

    /**
     * Label for a frame rate, including rates from 7.5 to 240 fps that have no icon. There is no
     * UNKNOWN case and no null check: null throws NullPointerException, and an unlisted rate gives
     * -1.
     */
    public static int getFrameRateTextId(VideoFrameRate videoFrameRate) {
        switch (videoFrameRate) {
            case FRAME_RATE_120_FPS:
                return R.string.FrameRate_120FPS;
            case FRAME_RATE_60_FPS:
                return R.string.FrameRate_60FPS;
            case FRAME_RATE_59_DOT_940_FPS:
                return R.string.FrameRate_59dot940FPS;
            case FRAME_RATE_50_FPS:
                return R.string.FrameRate_50FPS;
            case FRAME_RATE_48_FPS:
                return R.string.FrameRate_48FPS;
            case FRAME_RATE_47_DOT_950_FPS:
                return R.string.FrameRate_47dot950FPS;
            case FRAME_RATE_30_FPS:
                return R.string.FrameRate_30FPS;
            case FRAME_RATE_29_DOT_970_FPS:
                return R.string.FrameRate_29dot970FPS;
            case FRAME_RATE_25_FPS:
                return R.string.FrameRate_25FPS;
            case FRAME_RATE_24_FPS:
                return R.string.FrameRate_24FPS;
            case FRAME_RATE_23_DOT_976_FPS:
                return R.string.FrameRate_23dot976FPS;
            case FRAME_RATE_100_FPS:
                return R.string.FrameRate_100FPS;
            case FRAME_RATE_96_FPS:
                return R.string.FrameRate_96FPS;
            case FRAME_RATE_240_FPS:
                return R.string.FrameRate_240FPS;
            case FRAME_RATE_7_DOT_5_FPS:
                return R.string.FrameRate_7dot5FPS;
            case FRAME_RATE_90_FPS:
                return R.string.FrameRate_90FPS;
        }
        return -1;
    }

}
