/*
 * Displays a camera SSD's support, operation state, remaining capacity, clip name and color, and
 * recording format inside a frame layout. initKey creates the camera keys and registers most of
 * them as dependencies. For each key, transformValue casts or converts the new value into a cached
 * field, and updateWidget then reads that field to redraw only the views tied to that key. The
 * operation-state branch does two things: it switches between the status message and the format
 * and capacity views, and it starts or stops a blinking saving icon. The camera mode and
 * shoot-photo mode fields only affect the license-switching case, and initView must run first
 * because every update helper uses the arrays and child views it loads.
 */
package dji.ux.widget.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.camera.CameraSSDVideoLicense;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SettingsDefinitions;
import dji.common.camera.SettingsDefinitions.SSDClipFileName;
import dji.common.camera.SettingsDefinitions.SSDColor;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.widget.appearance.SsdFormatWidgetAppearances;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.CameraUtil;
import dji.ux.utils.DJIProductUtil;

import static dji.keysdk.CameraKey.ACTIVATE_SSD_VIDEO_LICENSE;
import static dji.keysdk.CameraKey.IS_SSD_SUPPORTED;
import static dji.keysdk.CameraKey.SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS;
import static dji.keysdk.CameraKey.SSD_CLIP_FILE_NAME;
import static dji.keysdk.CameraKey.SSD_COLOR;
import static dji.keysdk.CameraKey.SSD_OPERATION_STATE;
import static dji.keysdk.CameraKey.SSD_REMAINING_SPACE_IN_MB;
import static dji.keysdk.CameraKey.SSD_VIDEO_RESOLUTION_AND_FRAME_RATE;

/**
 * Widget that shows the camera SSD status, capacity, clip info and video format
 */
public class CameraConfigSSDWidget extends FrameLayoutWidget {

    /**
     * Built in initKey. updateWidget compares incoming keys with these fields using == in every
     * branch except the support key, so a branch only fires for this exact instance.
     */
    private CameraKey isSSDSupportedKey;
    private CameraKey ssdResolutionAndFrameRateKey;
    private CameraKey ssdRemainingSpaceKey;
    private CameraKey ssdClipNameKey;
    private CameraKey cameraModeKey;
    private CameraKey cameraShootPhotoModeKey;
    private CameraKey ssdOperationStateKey;
    private CameraKey ssdAvailableRecordingTimeKey;
    private CameraKey ssdLicenseKey;
    private CameraKey ssdColorKey;

    /**
     * Cached values that transformValue writes and updateWidget or its helpers read. Each stays at
     * its Java default (false, null or 0) until a value for its key arrives.
     */
    private boolean isSSDSupported;
    private ResolutionAndFrameRate resolutionAndFrameRate;
    private long ssdRemainingSpace;
    private String ssdClipFileName;
    private String ssdColorName;
    private SettingsDefinitions.CameraMode cameraMode;
    private SettingsDefinitions.ShootPhotoMode shootPhotoMode;
    private SSDOperationState ssdOperationState;
    private CameraSSDVideoLicense ssdLicense;

    /**
     * Set only by updateSSDStateIcon, so the blinking animation is started or cleared once per
     * transition rather than on every state update.
     */
    private boolean isSSDRecording;
    private int secondLeftInSSD = 0;
    /**
     * Lookup tables loaded in initView. The first two are indexed by an enum's value() and the
     * color table by CameraUtil's color index; all are null until initView runs.
     */
    private String[] resolutionNameArray;
    private String[] frameRateStringArray;
    private String[] ssdColorArray;

    private TextView clipInfo;
    private TextView ssdFormatInfo;
    private TextView ssdStatusInfo;
    private TextView capacityTitle;
    private TextView capacityValue;

    private ImageView ssdIcon;
    private ImageView ssdStateIcon;

    /**
     * Created lazily by getSSDSavingAnim and then reused for every start.
     */
    private Animation recordingAnim = null;

    private SsdFormatWidgetAppearances widgetAppearances;

    public CameraConfigSSDWidget(Context context) {
        this(context, null, 0);
    }

    public CameraConfigSSDWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraConfigSSDWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up each enum by its value() in the matching array, and keeps "Null" when the array or
     * enum is null or the index is past the end. For example, a resolution whose value() is 3 with
     * a 10-entry name array yields name[3]. The result is "name/rate", except for NO_SSD_VIDEO.
     */
    private String convertResolutionAndFrameRateToString(VideoResolution resolution, VideoFrameRate frameRate) {
        String resolutionStr = "Null";
        String frameRateStr = "Null";
        if (resolutionNameArray != null && resolution != null && resolution.value() < resolutionNameArray.length) {
            resolutionStr = resolutionNameArray[resolution.value()];
        }
        // With no SSD video, a frame rate means nothing, so only the resolution name is returned,
        // with no slash.
        if (resolution == VideoResolution.NO_SSD_VIDEO) {
            return resolutionStr;
        }

        if (frameRateStringArray != null && frameRate != null && frameRate.value() < frameRateStringArray.length) {
            frameRateStr = frameRateStringArray[frameRate.value()];
        }
        return resolutionStr + "/" + frameRateStr;
    }

    /**
     * Fades alpha from 1 to 0.1 over 800 ms, then reverses and repeats without end, which gives a
     * steady blink. The single cached instance is shared by every start call.
     */
    private Animation getSSDSavingAnim() {
        if (recordingAnim == null) {
            recordingAnim = new AlphaAnimation(1, 0.1f);
            recordingAnim.setDuration(800);
            recordingAnim.setRepeatMode(Animation.REVERSE);
            recordingAnim.setRepeatCount(Animation.INFINITE);
        }
        return recordingAnim;
    }

    /**
     * Maps the three known license types to their own titles. Any other license, including null
     * before a value arrives, keeps the generic capacity title.
     */
    private void updateCapacityTitle(CameraSSDVideoLicense license) {
        int titleID = R.string.storage_title_capacity;
        if (license == CameraSSDVideoLicense.LicenseKeyTypeCinemaDNG) {
            titleID = R.string.camera_ssd_video_license_cdng;
        } else if (license == CameraSSDVideoLicense.LicenseKeyTypeProRes422HQ) {
            titleID = R.string.camera_ssd_video_license_422hq;
        } else if (license == CameraSSDVideoLicense.LicenseKeyTypeProRes4444XQ) {
            titleID = R.string.camera_ssd_video_license_4444xq;
        }
        capacityTitle.setText(titleID);
    }

    /**
     * The input is in megabytes. Above 1024 it shows whole gigabytes by integer division, so 5000
     * becomes 5000/1024 = 4 and displays "4G". Exactly 1024 or less stays in megabytes, for
     * example "1024M".
     */
    private void updateCapacityValue(long ssdRemainingSpace) {
        String ssdRemainingSpaceStr;
        if (ssdRemainingSpace > 1024L) {
            ssdRemainingSpaceStr = String.valueOf(ssdRemainingSpace / 1024) + "G";
        } else {
            ssdRemainingSpaceStr = String.valueOf(ssdRemainingSpace) + "M";
        }
        capacityValue.setText(ssdRemainingSpaceStr);
    }

    private void updateClipInfo() {
        // Either part may still be null before its first update, and string concatenation then
        // renders it as "null".
        clipInfo.setText(ssdClipFileName + " " + ssdColorName);
    }

    /**
     * Acts only on transitions. Entering SAVING shows the icon and starts the blink, and leaving
     * SAVING for any other state clears the animation and hides the icon. Repeated identical
     * states do nothing.
     */
    private void updateSSDStateIcon(SSDOperationState ssdOperationState) {
        if (ssdOperationState == SSDOperationState.SAVING) {
            if (!isSSDRecording) {
                isSSDRecording = true;
                ssdStateIcon.setVisibility(View.VISIBLE);
                ssdStateIcon.startAnimation(getSSDSavingAnim());
            }
        } else {
            if (isSSDRecording) {
                ssdStateIcon.clearAnimation();
                ssdStateIcon.setVisibility(View.GONE);
                isSSDRecording = false;
            }
        }
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created on first request and then returned each time.
        if (widgetAppearances == null) {
            widgetAppearances = new SsdFormatWidgetAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        // One key per camera value this widget tracks. Each is created once here and later matched
        // by identity in updateWidget.
        isSSDSupportedKey = CameraKey.create(IS_SSD_SUPPORTED);
        ssdResolutionAndFrameRateKey = CameraKey.create(SSD_VIDEO_RESOLUTION_AND_FRAME_RATE);
        ssdRemainingSpaceKey = CameraKey.create(SSD_REMAINING_SPACE_IN_MB);
        ssdClipNameKey = CameraKey.create(SSD_CLIP_FILE_NAME);
        cameraModeKey = CameraKey.create(CameraKey.MODE);
        cameraShootPhotoModeKey = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE);
        ssdOperationStateKey = CameraKey.create(SSD_OPERATION_STATE);
        ssdAvailableRecordingTimeKey = CameraKey.create(SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS);
        ssdLicenseKey = CameraKey.create(ACTIVATE_SSD_VIDEO_LICENSE);
        ssdColorKey = CameraKey.create(SSD_COLOR);

        addDependentKey(isSSDSupportedKey);
        addDependentKey(ssdResolutionAndFrameRateKey);
        addDependentKey(ssdRemainingSpaceKey);
        addDependentKey(ssdOperationStateKey);
        addDependentKey(ssdAvailableRecordingTimeKey);
        addDependentKey(ssdClipNameKey);
        addDependentKey(ssdLicenseKey);
        addDependentKey(ssdColorKey);
        addDependentKey(cameraModeKey);
    }


    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Loads the lookup arrays and finds the child views after the base setup. Every update
        // helper dereferences these views, so updates must not be handled before this completes.
        super.initView(context, attrs, defStyleAttr);

        resolutionNameArray = getResources().getStringArray(R.array.camera_video_resolution_name_array);
        frameRateStringArray = getResources().getStringArray(R.array.camera_video_frame_rate_real_value_array);
        ssdColorArray = getResources().getStringArray(R.array.camera_ssd_color_array);

        clipInfo = (TextView) findViewById(R.id.ssd_clip_info_tv);
        ssdFormatInfo = (TextView) findViewById(R.id.ssd_format_info);
        ssdStatusInfo = (TextView) findViewById(R.id.ssd_status_info);
        capacityTitle = (TextView) findViewById(R.id.ssd_capacity_title);
        capacityValue = (TextView) findViewById(R.id.ssd_capacity_value);
        ssdIcon = findViewById(R.id.ssd_icon);
        ssdStateIcon = findViewById(R.id.ssd_status_icon);

    }

    @Override
    public void transformValue(Object newValue, DJIKey key) {
        // Each branch casts newValue to the type its key delivers. A value of another type throws
        // ClassCastException, and a null value for the boolean, long or int casts throws
        // NullPointerException on unboxing.
        if (key.equals(isSSDSupportedKey)) {
            // The SSD counts as supported only when the camera reports it and DJIProductUtil also
            // accepts the connected product.
            isSSDSupported = (boolean) newValue && DJIProductUtil.isSSDSupportedProduct();
        } else if (key.equals(ssdResolutionAndFrameRateKey)) {
            resolutionAndFrameRate = (ResolutionAndFrameRate) newValue;
        } else if (key.equals(ssdRemainingSpaceKey)) {
            ssdRemainingSpace = (long) newValue;
        } else if (key.equals(cameraModeKey)) {
            cameraMode = (SettingsDefinitions.CameraMode) newValue;
        } else if (key.equals(cameraShootPhotoModeKey)) {
            shootPhotoMode = (SettingsDefinitions.ShootPhotoMode) newValue;
        } else if (key.equals(ssdOperationStateKey)) {
            ssdOperationState = (SSDOperationState) newValue;
        } else if (key.equals(ssdAvailableRecordingTimeKey)) {
            secondLeftInSSD = (int) newValue;
        } else if (key.equals(ssdClipNameKey)) {
            //noinspection ConstantConditions
            ssdClipFileName = ((SSDClipFileName) newValue).toString();
        } else if (key.equals(ssdLicenseKey)) {
            ssdLicense = (CameraSSDVideoLicense) newValue;
        } else if (key.equals(ssdColorKey)) {
            // If the color has no index, or its index is past the end of the table, the previous
            // color name is kept unchanged.
            Integer index = CameraUtil.getSSDColorIndex((SSDColor) newValue);
            if (index != null && ssdColorArray != null && index < ssdColorArray.length) {
                ssdColorName = ssdColorArray[index];
            }
        }
    }

    /**
     * needChangeView stays true for full, formatting, needs-format, initializing, error,
     * poor-connection and license-switching states. Those show only the status message and hide
     * the format and capacity views. Otherwise the format text is shown. For example, FULL shows
     * the full message with the slow icon, while IDLE shows the format and capacity. A null state
     * throws NullPointerException at the switch.
     */
    protected void updateSSDStatus(SSDOperationState ssdOperationState) {
        boolean needChangeView = true;
        switch (ssdOperationState) {
            case UNKNOWN:
            case NOT_FOUND:
                needChangeView = false;
                ssdStatusInfo.setText(R.string.ssd_status_error_nossd);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_no);
                break;
            case IDLE:
            case SAVING:
                needChangeView = false;
                if (ssdOperationState == SSDOperationState.SAVING) {
                    ssdStatusInfo.setText(R.string.camera_ssd_saving);
                }
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                break;
            case FULL:
                ssdStatusInfo.setText(R.string.ssd_status_full);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                break;
            case FORMATTING:
                ssdStatusInfo.setText(R.string.ssd_status_formatting);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                break;
            case FORMATTING_REQUIRED:
                ssdStatusInfo.setText(R.string.ssd_status_need_format);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                break;
            case INITIALIZING:
                ssdStatusInfo.setText(R.string.ssd_status_init);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                break;
            case ERROR:
                ssdStatusInfo.setText(R.string.ssd_status_verify_failed);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_no);
                break;
            case POOR_CONNECTION:
                ssdStatusInfo.setText(R.string.ssd_status_poor_connection);
                ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd_slow);
                break;
            case SWITCHING_LICENSE:
                // In RAW_BURST shoot-photo mode, a license switch keeps the normal format view
                // instead of the switching message. This relies on the mode fields already being
                // cached from earlier updates.
                if (shootPhotoMode == SettingsDefinitions.ShootPhotoMode.RAW_BURST && cameraMode == SettingsDefinitions.CameraMode.SHOOT_PHOTO) {
                    needChangeView = false;
                } else {
                    ssdStatusInfo.setText(R.string.ssd_status_switching_mode);
                    ssdIcon.setImageResource(R.drawable.ic_camera_config_ssd);
                }
                break;
            default:
                // Any state not listed falls back to the normal format view.
                needChangeView = false;
                break;
        }
        if (needChangeView) {
            ssdStatusInfo.setVisibility(View.VISIBLE);
            ssdFormatInfo.setVisibility(View.GONE);
            capacityTitle.setVisibility(View.GONE);
            capacityValue.setVisibility(View.GONE);
        } else {
            // With no SSD, or an unknown state, there is no capacity to show, so only the format
            // text remains visible.
            if (ssdOperationState == SSDOperationState.UNKNOWN || ssdOperationState == SSDOperationState.NOT_FOUND) {
                capacityTitle.setVisibility(View.GONE);
                capacityValue.setVisibility(View.GONE);
            } else {
                capacityTitle.setVisibility(View.VISIBLE);
                capacityValue.setVisibility(View.VISIBLE);
            }
            ssdStatusInfo.setVisibility(View.GONE);
            ssdFormatInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(isSSDSupportedKey)) {
            setVisibility(isSSDSupported ? VISIBLE : GONE);
        } else if (key == ssdLicenseKey) {
            updateCapacityTitle(ssdLicense);
        } else if (key == ssdRemainingSpaceKey) {
            updateCapacityValue(ssdRemainingSpace);
        } else if (key == ssdClipNameKey
                || key == ssdColorKey) {
            updateClipInfo();
        } else if (key == ssdResolutionAndFrameRateKey) {
            // Reads both parts of the cached ResolutionAndFrameRate, so it needs a non-null value
            // already stored by transformValue for this key.
            ssdFormatInfo.setText(convertResolutionAndFrameRateToString(
                    resolutionAndFrameRate.getResolution(),
                    resolutionAndFrameRate.getFrameRate()));
        } else if (key == ssdOperationStateKey) {
            // The status text and views are updated first, then the blinking icon. Both read the
            // same cached state.
            updateSSDStatus(ssdOperationState);
            updateSSDStateIcon(ssdOperationState);
        }
    }

}
