/*
 * Shows a three-row list of photo settings, photo mode, a section row titled by
 * thermal_camera_title and image file format, and opens a picker when either setting row is
 * selected. initKey registers the photo-mode and mode-parameter keys on camera index 0 but the
 * file-format key on keyIndex, so the two rows can follow different cameras. transformValue
 * matches incoming values by key. It caches the burst, AEB and interval parameters and redraws the
 * photo-mode row only while their mode is current. onInitData adds the rows and loads the format
 * icons, and camera-busy events refresh both setting rows.
 */
package dji.ux.internal.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.c.c;
import dji.ux.c.c.b;
import dji.ux.internal.Events;
import dji.ux.internal.advance.CameraImageFormatListWidget;
import dji.ux.internal.advance.CameraPhotoModeListWidget;
import dji.ux.internal.advance.CameraResource;

/**
 * Class for photo setting displayed in the camera settings panel.
 */

public class ThermalCameraPhotoSettingListViewForXT2 extends CameraSettingListView {

    //region Fields
    protected static final int INDEX_PHOTO_MODE = 0;
    protected static final int INDEX_THERMAL_SECTION = 1;
    protected static final int INDEX_IMAGE_FORMAT = 2;
    /**
     * onInitData adds these rows in order, so the section sits at position 1 and the format row at
     * 2; the INDEX constants must move with any reordering. The section entry has no key and no
     * update path.
     */
    protected static final c.a[] SETTING_ITEM_PROPERTY = new c.a[]{
        new c.a(R.string.camera_photo_mode, b.valueOf("PARENT_TYPE")),
        new c.a(R.string.thermal_camera_title, b.valueOf("SECTION_TYPE")),
        new c.a(R.string.camera_photo_format, b.valueOf("PARENT_TYPE")),
    };
    protected DJIKey photoModeKey;
    protected DJIKey imageFormatKey;
    /**
     * Burst, AEB and interval values are cached even while another mode is active, so switching to
     * that mode later draws the right icon immediately.
     */
    private SettingsDefinitions.PhotoBurstCount burstCount;
    private DJIKey burstCountKey;
    private DJIKey aebParamKey;
    private DJIKey intervalParamKey;
    private DJIKey timeLapseParamKey;
    /**
     * Icon resources indexed by the format's numeric value. This is only assigned in onInitData,
     * which therefore must precede updateImageFormat.
     */
    private TypedArray pictureFormatImgRes;
    /**
     * Last reported photo mode, and null until the first value arrives; parameter updates redraw
     * only when it matches their mode.
     */
    private SettingsDefinitions.ShootPhotoMode photoMode;
    private SettingsDefinitions.PhotoAEBCount aebParam;
    private SettingsDefinitions.PhotoTimeIntervalSettings intervalParam;
    //endregion

    //region Lifecycle
    public ThermalCameraPhotoSettingListViewForXT2(Context context) {
        super(context, null, 0);
    }

    public ThermalCameraPhotoSettingListViewForXT2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalCameraPhotoSettingListViewForXT2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        // The photo mode and its parameter keys are fixed to camera index 0 whatever keyIndex
        // holds, while imageFormatKey below uses keyIndex.
        photoModeKey = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE, 0);
        intervalParamKey = CameraKey.create(CameraKey.PHOTO_TIME_INTERVAL_SETTINGS, 0);
        aebParamKey = CameraKey.create(CameraKey.PHOTO_AEB_COUNT, 0);
        burstCountKey = CameraKey.create(CameraKey.PHOTO_BURST_COUNT, 0);
        timeLapseParamKey = CameraKey.create(CameraKey.PHOTO_TIME_LAPSE_SETTINGS, 0);
        imageFormatKey = CameraKey.create(CameraKey.PHOTO_FILE_FORMAT, keyIndex);
        addDependentKey(photoModeKey);
        addDependentKey(imageFormatKey);
        addDependentKey(intervalParamKey);
        addDependentKey(aebParamKey);
        addDependentKey(burstCountKey);
        addDependentKey(timeLapseParamKey);
    }

    //region Lifecycle Method
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout editor previews skip the event bus registration.
        if (isInEditMode()) {
            return;
        }
        subscription.add(UXSDKEventBus.getInstance()
            .register(Events.CameraBusyEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Events.CameraBusyEvent>() {
                @Override
                public void call(Events.CameraBusyEvent cameraBusyEvent) {
                    // Only the two setting rows are refreshed; the section row at
                    // INDEX_THERMAL_SECTION is left alone. observeOn keeps this on the main
                    // thread.
                    isCameraBusy = cameraBusyEvent.isBusy();
                    updateItemState(adapter.b(INDEX_PHOTO_MODE));
                    updateItemState(adapter.b(INDEX_IMAGE_FORMAT));
                }
            }));
    }

    @Override
    protected void onInitData() {
        for (int i = 0; i < SETTING_ITEM_PROPERTY.length; i++) {
            addItem(SETTING_ITEM_PROPERTY[i]);
        }
        // The numeric PhotoFileFormat value is the index into this array.
        pictureFormatImgRes = getResources().obtainTypedArray(R.array.camera_picture_format_img_res_array);
    }
    //endregion

    //region Override Method
    @Override
    protected void onUpdateDefaultSetting() {
        // Fallback of single shot and JPEG. photoMode stays unset, so parameter updates do not
        // redraw until a real mode arrives.
        updatePhotoMode(SettingsDefinitions.ShootPhotoMode.SINGLE);
        updateImageFormat(SettingsDefinitions.PhotoFileFormat.JPEG);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Keys are matched with equals; a null photo mode is stored but makes updatePhotoMode
        // return without drawing.
        if (djiKey.equals(photoModeKey)) {
            SettingsDefinitions.ShootPhotoMode shootPhotoMode = ((SettingsDefinitions.ShootPhotoMode) value);
            this.photoMode = shootPhotoMode;
            updatePhotoMode(shootPhotoMode);
        } else if (djiKey.equals(imageFormatKey)) {
            updateImageFormat(((SettingsDefinitions.PhotoFileFormat) value));
        } else if (djiKey.equals(intervalParamKey)) {
            this.intervalParam = (SettingsDefinitions.PhotoTimeIntervalSettings) value;
            // The new interval is cached first; the row is redrawn only when INTERVAL is current,
            // so with AEB active a changed interval shows only after a switch to INTERVAL.
            if (photoMode != SettingsDefinitions.ShootPhotoMode.INTERVAL) {
                return;
            }
            updatePhotoMode(photoMode);
        } else if (djiKey.equals(aebParamKey)) {
            this.aebParam = (SettingsDefinitions.PhotoAEBCount) value;
            if (photoMode != SettingsDefinitions.ShootPhotoMode.AEB) {
                return;
            }
            updatePhotoMode(photoMode);
        } else if (djiKey.equals(burstCountKey)) {
            this.burstCount = (SettingsDefinitions.PhotoBurstCount) value;
            if (photoMode != SettingsDefinitions.ShootPhotoMode.BURST) {
                return;
            }
            updatePhotoMode(photoMode);
        } else if (djiKey.equals(timeLapseParamKey)) {
            // Time-lapse settings are not stored, so in TIME_LAPSE mode the icon is requested with
            // parameter 0.
            if (photoMode != SettingsDefinitions.ShootPhotoMode.TIME_LAPSE) {
                return;
            }
            updatePhotoMode(photoMode);
        }
    }

    protected void updateImageFormat(SettingsDefinitions.PhotoFileFormat value) {
        int imageFormatValue = value.value();
        // Format values at or above the array length leave the row unchanged; a missing resource
        // at a valid index gives id 0.
        if (imageFormatValue < pictureFormatImgRes.length()) {
            updateItem(adapter.b(INDEX_IMAGE_FORMAT), imageFormatValue, pictureFormatImgRes.getResourceId(imageFormatValue, 0));
        }
    }

    protected void updatePhotoMode(SettingsDefinitions.ShootPhotoMode shootPhotoMode) {
        if (shootPhotoMode == null) {
            return;
        }
        int photoModeValue = shootPhotoMode.value();
        int imgRestId = 0;
        // The icon is chosen from the mode's own parameter: burst count, AEB count or interval
        // seconds. A mode whose parameter is still null falls to the else branch with parameter 0,
        // like every other mode.
        if (SettingsDefinitions.ShootPhotoMode.BURST.value() == photoModeValue && burstCount != null) {
            imgRestId = CameraResource.getPhotoModeImgResId(photoModeValue, burstCount.value());
        } else if (SettingsDefinitions.ShootPhotoMode.AEB.value() == photoModeValue && aebParam != null) {
            imgRestId = CameraResource.getPhotoModeImgResId(photoModeValue, aebParam.value());
        } else if (SettingsDefinitions.ShootPhotoMode.INTERVAL.value() == photoModeValue && intervalParam != null) {
            imgRestId = CameraResource.getPhotoModeImgResId(photoModeValue, intervalParam.getTimeIntervalInSeconds());
        } else {
            imgRestId = CameraResource.getPhotoModeImgResId(photoModeValue, 0);
        }
        updateItem(adapter.b(INDEX_PHOTO_MODE), photoModeValue, imgRestId);
    }
    //endregion

    @Override
    public void updateSelectedItem(final c baseItem, View itemView) {
        int position = adapter.b(baseItem);
        switch (position) {
            case INDEX_PHOTO_MODE: {
                childView = new CameraPhotoModeListWidget(getContext());
                break;
            }
            case INDEX_IMAGE_FORMAT: {
                childView = new CameraImageFormatListWidget(getContext());
                break;
            }
            // The section row and any other position set childView to null, so selecting the
            // section opens no picker.
            default:
                childView = null;
                break;
        }
        showChildView();
    }
}
