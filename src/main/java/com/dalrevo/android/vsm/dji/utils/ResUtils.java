/*
 * Turns each camera lens setting enum into the string resource id of its label, with one static
 * method per enum and no shared state. Every method has the same shape: a null guard, then a
 * switch that returns directly from each matching case, then a return of -1 after the switch. The
 * switches have no default branch, so a constant that no case lists also leaves the switch and
 * gets -1, just like null. Adding a constant to an enum without adding its case therefore gives no
 * text and raises no compile error.
 */
package com.dalrevo.android.vsm.dji.utils;

import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard;
import com.dalrevo.android.vsm.djishared.R;

/**
 * String resources of the lens setting values shown in the camera quick settings. Each method
 * returns -1 for a null value, which the settings rows take as "show no text".
 */
public final class ResUtils {

    /**
     * Example: getApertureText(Aperture.F_4) returns R.string.Aperture_F_4, and
     * getApertureText(null) returns -1. Every case follows the pattern Aperture_ plus the constant
     * name, listed from F_1_DOT_6 through F_22.
     */
    public static int getApertureText(Aperture aperture) {
        // The guard must come before the switch, because switching on a null enum reference throws
        // NullPointerException instead of matching no case.
        if (aperture != null) {
            // Each case returns at once, so no case falls into the next and no break is needed.
            // With no default branch, unlisted constants drop out of the switch to the final
            // return.
            switch (aperture) {
                case F_1_DOT_6:
                    return R.string.Aperture_F_1_DOT_6;
                case F_1_DOT_7:
                    return R.string.Aperture_F_1_DOT_7;
                case F_1_DOT_8:
                    return R.string.Aperture_F_1_DOT_8;
                case F_2:
                    return R.string.Aperture_F_2;
                case F_2_DOT_2:
                    return R.string.Aperture_F_2_DOT_2;
                case F_2_DOT_4:
                    return R.string.Aperture_F_2_DOT_4;
                case F_2_DOT_5:
                    return R.string.Aperture_F_2_DOT_5;
                case F_2_DOT_6:
                    return R.string.Aperture_F_2_DOT_6;
                case F_2_DOT_8:
                    return R.string.Aperture_F_2_DOT_8;
                case F_3_DOT_2:
                    return R.string.Aperture_F_3_DOT_2;
                case F_3_DOT_4:
                    return R.string.Aperture_F_3_DOT_4;
                case F_3_DOT_5:
                    return R.string.Aperture_F_3_DOT_5;
                case F_4:
                    return R.string.Aperture_F_4;
                case F_4_DOT_5:
                    return R.string.Aperture_F_4_DOT_5;
                case F_4_DOT_8:
                    return R.string.Aperture_F_4_DOT_8;
                case F_5:
                    return R.string.Aperture_F_5;
                case F_5_DOT_6:
                    return R.string.Aperture_F_5_DOT_6;
                case F_6_DOT_3:
                    return R.string.Aperture_F_6_DOT_3;
                case F_6_DOT_8:
                    return R.string.Aperture_F_6_DOT_8;
                case F_7_DOT_1:
                    return R.string.Aperture_F_7_DOT_1;
                case F_8:
                    return R.string.Aperture_F_8;
                case F_9:
                    return R.string.Aperture_F_9;
                case F_9_DOT_6:
                    return R.string.Aperture_F_9_DOT_6;
                case F_10:
                    return R.string.Aperture_F_10;
                case F_11:
                    return R.string.Aperture_F_11;
                case F_13:
                    return R.string.Aperture_F_13;
                case F_14:
                    return R.string.Aperture_F_14;
                case F_16:
                    return R.string.Aperture_F_16;
                case F_18:
                    return R.string.Aperture_F_18;
                case F_19:
                    return R.string.Aperture_F_19;
                case F_20:
                    return R.string.Aperture_F_20;
                case F_22:
                    return R.string.Aperture_F_22;
            }
        }
        // Shared exit for null and for any Aperture constant the switch does not list, so callers
        // must expect -1 for some non-null input too.
        return -1;
    }

    /**
     * Shutter speeds use the same scheme with the ShutterSpeed_ prefix; for example,
     * SHUTTER_SPEED_1_8000 gives R.string.ShutterSpeed_SHUTTER_SPEED_1_8000. The cases run from
     * SHUTTER_SPEED_1_20000 to SHUTTER_SPEED_30. Some names differ by a single segment, such as
     * SHUTTER_SPEED_1_3 and SHUTTER_SPEED_1_DOT_3, so check each new case against the exact
     * constant.
     */
    public static int getShutterText(ShutterSpeed shutterSpeed) {
        // Same null guard as in getApertureText; a null shutter speed never reaches the switch.
        if (shutterSpeed != null) {
            switch (shutterSpeed) {
                case SHUTTER_SPEED_1_20000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_20000;
                case SHUTTER_SPEED_1_16000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_16000;
                case SHUTTER_SPEED_1_12800:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_12800;
                case SHUTTER_SPEED_1_10000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_10000;
                case SHUTTER_SPEED_1_8000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_8000;
                case SHUTTER_SPEED_1_6400:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_6400;
                case SHUTTER_SPEED_1_6000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_6000;
                case SHUTTER_SPEED_1_5000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_5000;
                case SHUTTER_SPEED_1_4000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_4000;
                case SHUTTER_SPEED_1_3200:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_3200;
                case SHUTTER_SPEED_1_3000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_3000;
                case SHUTTER_SPEED_1_2500:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_2500;
                case SHUTTER_SPEED_1_2000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_2000;
                case SHUTTER_SPEED_1_1600:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1600;
                case SHUTTER_SPEED_1_1500:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1500;
                case SHUTTER_SPEED_1_1250:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1250;
                case SHUTTER_SPEED_1_1000:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1000;
                case SHUTTER_SPEED_1_800:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_800;
                case SHUTTER_SPEED_1_725:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_725;
                case SHUTTER_SPEED_1_640:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_640;
                case SHUTTER_SPEED_1_500:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_500;
                case SHUTTER_SPEED_1_400:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_400;
                case SHUTTER_SPEED_1_350:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_350;
                case SHUTTER_SPEED_1_320:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_320;
                case SHUTTER_SPEED_1_250:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_250;
                case SHUTTER_SPEED_1_240:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_240;
                case SHUTTER_SPEED_1_200:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_200;
                case SHUTTER_SPEED_1_180:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_180;
                case SHUTTER_SPEED_1_160:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_160;
                case SHUTTER_SPEED_1_125:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_125;
                case SHUTTER_SPEED_1_120:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_120;
                case SHUTTER_SPEED_1_100:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_100;
                case SHUTTER_SPEED_1_90:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_90;
                case SHUTTER_SPEED_1_80:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_80;
                case SHUTTER_SPEED_1_60:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_60;
                case SHUTTER_SPEED_1_50:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_50;
                case SHUTTER_SPEED_1_40:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_40;
                case SHUTTER_SPEED_1_30:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_30;
                case SHUTTER_SPEED_1_25:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_25;
                case SHUTTER_SPEED_1_20:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_20;
                case SHUTTER_SPEED_1_15:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_15;
                case SHUTTER_SPEED_1_12_DOT_5:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_12_DOT_5;
                case SHUTTER_SPEED_1_10:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_10;
                case SHUTTER_SPEED_1_8:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_8;
                case SHUTTER_SPEED_1_6_DOT_25:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_6_DOT_25;
                case SHUTTER_SPEED_1_5:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_5;
                case SHUTTER_SPEED_1_4:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_4;
                case SHUTTER_SPEED_1_3:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_3;
                case SHUTTER_SPEED_1_2_DOT_5:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_2_DOT_5;
                case SHUTTER_SPEED_1_2:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_2;
                case SHUTTER_SPEED_1_1_DOT_67:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1_DOT_67;
                case SHUTTER_SPEED_1_1_DOT_25:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_1_DOT_25;
                // From this case on, the constants no longer share the 1_ segment that every
                // earlier one has after SHUTTER_SPEED_. Each still maps one to one to its own
                // resource, so reordering cases does not change any result.
                case SHUTTER_SPEED_1:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1;
                case SHUTTER_SPEED_1_DOT_3:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_DOT_3;
                case SHUTTER_SPEED_1_DOT_6:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_1_DOT_6;
                case SHUTTER_SPEED_2:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_2;
                case SHUTTER_SPEED_2_DOT_5:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_2_DOT_5;
                case SHUTTER_SPEED_3:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_3;
                case SHUTTER_SPEED_3_DOT_2:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_3_DOT_2;
                case SHUTTER_SPEED_4:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_4;
                case SHUTTER_SPEED_5:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_5;
                case SHUTTER_SPEED_6:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_6;
                case SHUTTER_SPEED_7:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_7;
                case SHUTTER_SPEED_8:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_8;
                case SHUTTER_SPEED_9:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_9;
                case SHUTTER_SPEED_10:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_10;
                case SHUTTER_SPEED_13:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_13;
                case SHUTTER_SPEED_15:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_15;
                case SHUTTER_SPEED_20:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_20;
                case SHUTTER_SPEED_25:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_25;
                case SHUTTER_SPEED_30:
                    return R.string.ShutterSpeed_SHUTTER_SPEED_30;
            }
        }
        // Reached for null and for any ShutterSpeed constant without a case; the two give the same
        // -1, so a caller cannot tell them apart.
        return -1;
    }

    /**
     * ISO uses the ISO_ prefix, so ISO.ISO_400 gives R.string.ISO_ISO_400, with the prefix
     * doubled. AUTO, FIXED and UNKNOWN each have their own resource, so an UNKNOWN value still
     * gets a label, and only null or an unlisted constant gives -1.
     */
    public static int getIsoText(ISO iso) {
        if (iso != null) {
            switch (iso) {
                case AUTO:
                    return R.string.ISO_AUTO;
                case ISO_50:
                    return R.string.ISO_ISO_50;
                case ISO_100:
                    return R.string.ISO_ISO_100;
                case ISO_200:
                    return R.string.ISO_ISO_200;
                case ISO_400:
                    return R.string.ISO_ISO_400;
                case ISO_800:
                    return R.string.ISO_ISO_800;
                case ISO_1600:
                    return R.string.ISO_ISO_1600;
                case ISO_3200:
                    return R.string.ISO_ISO_3200;
                case ISO_6400:
                    return R.string.ISO_ISO_6400;
                case ISO_12800:
                    return R.string.ISO_ISO_12800;
                case ISO_25600:
                    return R.string.ISO_ISO_25600;
                case FIXED:
                    return R.string.ISO_FIXED;
                case UNKNOWN:
                    return R.string.ISO_UNKNOWN;
            }
        }
        // Also the result for any ISO constant that has no case above.
        return -1;
    }

    /**
     * Metering mode maps CENTER, AVERAGE, SPOT and UNKNOWN to MeteringMode_ plus the constant
     * name. As with ISO, UNKNOWN gets its own label and is not treated like null.
     */
    public static int getMeteringModeText(MeteringMode meteringMode) {
        if (meteringMode != null) {
            switch (meteringMode) {
                case CENTER:
                    return R.string.MeteringMode_CENTER;
                case AVERAGE:
                    return R.string.MeteringMode_AVERAGE;
                case SPOT:
                    return R.string.MeteringMode_SPOT;
                case UNKNOWN:
                    return R.string.MeteringMode_UNKNOWN;
            }
        }
        // -1 for null or for a metering mode that has no case.
        return -1;
    }

    /**
     * Exposure mode maps its six listed constants to ExposureMode_ plus the name; for example,
     * MANUAL gives R.string.ExposureMode_MANUAL. UNKNOWN again has its own label.
     */
    public static int getExposureModeText(ExposureMode exposureMode) {
        if (exposureMode != null) {
            switch (exposureMode) {
                case PROGRAM:
                    return R.string.ExposureMode_PROGRAM;
                case SHUTTER_PRIORITY:
                    return R.string.ExposureMode_SHUTTER_PRIORITY;
                case APERTURE_PRIORITY:
                    return R.string.ExposureMode_APERTURE_PRIORITY;
                case MANUAL:
                    return R.string.ExposureMode_MANUAL;
                case CINE:
                    return R.string.ExposureMode_CINE;
                case UNKNOWN:
                    return R.string.ExposureMode_UNKNOWN;
            }
        }
        // -1 for null or for any exposure mode without a case.
        return -1;
    }

    /**
     * Video file format maps MOV, MP4, TIFF_SEQ, SEQ and UNKNOWN to VideoFileFormat_ plus the
     * name. TIFF_SEQ and SEQ are separate constants with separate resources.
     */
    public static int getVideoFileFormatText(VideoFileFormat videoFileFormat) {
        if (videoFileFormat != null) {
            switch (videoFileFormat) {
                case MOV:
                    return R.string.VideoFileFormat_MOV;
                case MP4:
                    return R.string.VideoFileFormat_MP4;
                case TIFF_SEQ:
                    return R.string.VideoFileFormat_TIFF_SEQ;
                case SEQ:
                    return R.string.VideoFileFormat_SEQ;
                case UNKNOWN:
                    return R.string.VideoFileFormat_UNKNOWN;
            }
        }
        // -1 for null or for a format that has no case.
        return -1;
    }

    /**
     * Video standard maps PAL, NTSC and UNKNOWN to VideoStandard_ plus the name.
     */
    public static int getVideoStandardText(VideoStandard videoStandard) {
        if (videoStandard != null) {
            switch (videoStandard) {
                case PAL:
                    return R.string.VideoStandard_PAL;
                case NTSC:
                    return R.string.VideoStandard_NTSC;
                case UNKNOWN:
                    return R.string.VideoStandard_UNKNOWN;
            }
        }
        // -1 for null or for an unlisted standard, the same contract as the other methods of this
        // class.
        return -1;
    }

    private ResUtils() {
        // prevent instantiation
    }
}
