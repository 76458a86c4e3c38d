/*
 * Shows a two-row list of photo settings for one camera, photo mode and image file format, and
 * opens a picker widget when a row is selected. initKey builds six camera keys on keyIndex and
 * registers each with addDependentKey. Values for those keys arrive in transformValue, which
 * caches the burst, AEB and interval parameters and redraws the photo-mode row only when the
 * cached mode matches the parameter's mode. onInitData adds the rows and loads the format icon
 * array, and onAttachedToWindow listens for camera-busy events to refresh both rows.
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

public class ThermalCameraPhotoSettingListView extends CameraSettingListView {

    //region Fields
    protected static final int INDEX_PHOTO_MODE = 0;
    protected static final int INDEX_IMAGE_FORMAT = 1;

    /**
     * onInitData adds rows in this array's order, so the entry order must stay in step with
     * INDEX_PHOTO_MODE and INDEX_IMAGE_FORMAT; reordering one without the other sends updates and
     * selections to the wrong row.
     */
    protected static final c.a[] SETTING_ITEM_PROPERTY = new c.a[] {
            new c.a(R.string.camera_photo_mode, b.valueOf("PARENT_TYPE")),

            new c.a(R.string.camera_photo_format, b.valueOf("PARENT_TYPE")),

    };

    /**
     * Icon resources indexed by the file format's numeric value. This is only assigned in
     * onInitData, so updateImageFormat relies on onInitData having run first.
     */
    private TypedArray pictureFormatImgRes;
    /**
     * Last shoot photo mode received for photoModeKey, and null until the first one arrives;
     * parameter updates compare against it to decide whether to redraw the photo-mode row.
     */
    private SettingsDefinitions.ShootPhotoMode photoMode;
    /**
     * Burst, AEB and interval parameters are cached as they arrive even while another mode is
     * active, so a later switch to that mode picks the matching icon at once.
     */
    private SettingsDefinitions.PhotoBurstCount burstCount;
    private SettingsDefinitions.PhotoAEBCount aebParam;
    private SettingsDefinitions.PhotoTimeIntervalSettings intervalParam;

    protected DJIKey photoModeKey;
    protected DJIKey imageFormatKey;
    private DJIKey burstCountKey;
    private DJIKey aebParamKey;
    private DJIKey intervalParamKey;
    private DJIKey timeLapseParamKey;
    //endregion

    //region Lifecycle
    public ThermalCameraPhotoSettingListView(Context context) {
        super(context, null, 0);
    }

    public ThermalCameraPhotoSettingListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalCameraPhotoSettingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    @Override
    public void initKey() {
        // Every key is created on the same keyIndex, so all rows follow a single camera.
        photoModeKey = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE, keyIndex);
        imageFormatKey = CameraKey.create(CameraKey.PHOTO_FILE_FORMAT, keyIndex);
        intervalParamKey = CameraKey.create(CameraKey.PHOTO_TIME_INTERVAL_SETTINGS, keyIndex);
        aebParamKey = CameraKey.create(CameraKey.PHOTO_AEB_COUNT, keyIndex);
        burstCountKey = CameraKey.create(CameraKey.PHOTO_BURST_COUNT, keyIndex);
        // The time-lapse key only triggers a redraw in transformValue; its value is never stored.
        timeLapseParamKey = CameraKey.create(CameraKey.PHOTO_TIME_LAPSE_SETTINGS, keyIndex);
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
        // Layout editor previews return here, so they render without registering on the event bus.
        if (isInEditMode()) {
            return;
        }
        subscription.add(UXSDKEventBus.getInstance()
                .register(Events.CameraBusyEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CameraBusyEvent>() {
                    @Override
                    public void call(Events.CameraBusyEvent cameraBusyEvent) {
                        // The busy flag is stored first and both setting rows are then refreshed;
                        // observeOn delivers the events on the Android main thread, which view
                        // updates need.
                        isCameraBusy = cameraBusyEvent.isBusy();
                        updateItemState(adapter.b(INDEX_PHOTO_MODE));
                        updateItemState(adapter.b(INDEX_IMAGE_FORMAT));
                    }
                }));
    }
    //endregion

    //region Override Method
    @Override
    protected void onInitData() {
        for (int i = 0; i < SETTING_ITEM_PROPERTY.length; i++) {
            addItem(SETTING_ITEM_PROPERTY[i]);
        }
        // Obtained on each init; updateImageFormat indexes this array with the PhotoFileFormat
        // value.
        pictureFormatImgRes = getResources().obtainTypedArray(R.array.camera_picture_format_img_res_array);
    }

    @Override
    protected void onUpdateDefaultSetting() {
        // Fallback display of single shot and JPEG. photoMode is not set here, so parameter
        // updates that arrive before a real mode do not redraw the row.
        updatePhotoMode(SettingsDefinitions.ShootPhotoMode.SINGLE);
        updateImageFormat(SettingsDefinitions.PhotoFileFormat.JPEG);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Keys are matched with equals. A null photo mode stored here makes updatePhotoMode return
        // without drawing.
        if (djiKey.equals(photoModeKey)) {
            SettingsDefinitions.ShootPhotoMode shootPhotoMode = ((SettingsDefinitions.ShootPhotoMode) value);
            this.photoMode = shootPhotoMode;
            updatePhotoMode(shootPhotoMode);
        } else if (djiKey.equals(imageFormatKey)) {
            updateImageFormat(((SettingsDefinitions.PhotoFileFormat) value));
        } else if (djiKey.equals(intervalParamKey)) {
            this.intervalParam = (SettingsDefinitions.PhotoTimeIntervalSettings) value;
            // The interval is cached first, and the row is redrawn only if INTERVAL is current;
            // with photoMode BURST, a new 5-second interval is kept, but nothing changes on screen
            // until the mode becomes INTERVAL.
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
            // Time-lapse settings are not kept; in TIME_LAPSE mode the row is just redrawn, and
            // updatePhotoMode then asks CameraResource for the icon with parameter 0.
            if (photoMode != SettingsDefinitions.ShootPhotoMode.TIME_LAPSE) {
                return;
            }
            updatePhotoMode(photoMode);
        }
    }

    protected void updateImageFormat(SettingsDefinitions.PhotoFileFormat value) {
        int imageFormatValue = value.value();
        // A format whose numeric value is not below the icon array's length leaves the row
        // unchanged; an index without a resource yields id 0 through the getResourceId default.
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
        // The icon depends on the mode's own parameter: burst count, AEB count or interval
        // seconds. If that parameter is still null, the else branch asks for the mode's icon with
        // parameter 0, as it does for every other mode.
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
        // A new picker widget is built on each selection; any position other than the two setting
        // rows sets childView to null before showChildView runs.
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
            default:
                childView = null;
                break;
        }
        showChildView();
    }
}
