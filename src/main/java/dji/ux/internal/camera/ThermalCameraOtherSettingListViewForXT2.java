/*
 * Shows a one-column list of thermal-camera settings. The rows come from SETTING_ITEM_PROPERTY,
 * and the INDEX_* constants give each row's adapter position. initKey registers camera keys.
 * Values arriving in transformValue are cached in fields or written into row text, and
 * updateWidget refreshes the caption, anti-flicker and SD-card rows. Tapping a row in
 * updateSelectedItem either opens a child list widget or, for an action button, disables the row
 * and shows a confirm dialog. That dialog's right button calls updateActionToCamera, which
 * performs a KeyManager action. A TempAlertEvent subscription, held between attach and detach,
 * re-reads the temperature-alert flag from shared preferences.
 */
package dji.ux.internal.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.ChildWidget;
import dji.ux.model.SettingItem;
import dji.ux.internal.Events;
import dji.ux.internal.SlidingDialog;
import dji.ux.internal.SwitchButton;
import dji.ux.internal.advance.CameraAntiFlickerListWidget;
import dji.ux.internal.advance.CameraGridListWidget;
import dji.ux.internal.advance.ThermalExternalParameterListWidget;
import dji.ux.internal.advance.ThermalFFCModeListWidget;
import dji.ux.internal.advance.ThermalGainModeListWidget;
import dji.ux.internal.advance.ThermalIsothermListWidget;
import dji.ux.internal.advance.ThermalMsxOffsetListWidget;
import dji.ux.internal.advance.ThermalPIPModeListWidget;
import dji.ux.internal.advance.ThermalPaletteListWidget;
import dji.ux.internal.advance.ThermalROIListWidget;
import dji.ux.internal.advance.ThermalSceneListWidget;
import dji.ux.internal.advance.ThermalTempAlertListWidget;
import dji.ux.utils.CameraUtil;
import dji.ux.utils.UXSDKSharedPreferences;
import dji.ux.utils.ViewUtils;

public class ThermalCameraOtherSettingListViewForXT2 extends CameraSettingListView {

    /**
     * Holds the event-bus subscription made in onAttachedToWindow. It is replaced there whenever a
     * detach has already unsubscribed it.
     */
    protected CompositeSubscription subscription = new CompositeSubscription();

    private static final String TAG = "ThermalCameraOtherSettingListView";

    /**
     * Row order matters: onInitData appends these in array order, so entry i becomes adapter
     * position i. The INDEX_* constants below must keep matching this order when rows are added or
     * moved.
     */
    private static final SettingItem.Property[] SETTING_ITEM_PROPERTY = new SettingItem.Property[] {
            new SettingItem.Property(R.string.camera_video_caption, SettingItem.Type.SWITCH_BUTTON_TYPE),
            new SettingItem.Property(R.string.camera_anti_flick_name, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.camera_grid_name, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_msx_offset, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.pip_mode, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_roi, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_palette, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_scene, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_isotherm, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_gain_mode, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_external_parameter, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_temp_alert, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_ffc_mode, SettingItem.Type.PARENT_TYPE),
            new SettingItem.Property(R.string.thermal_camera_trigger_ffc, SettingItem.Type.BUTTON_TYPE),
            new SettingItem.Property(R.string.camera_setting_reset, SettingItem.Type.BUTTON_TYPE),
            new SettingItem.Property(R.string.camera_format_sd_card1, SettingItem.Type.BUTTON_TYPE),
            new SettingItem.Property(R.string.camera_format_sd_card2, SettingItem.Type.BUTTON_TYPE),
            new SettingItem.Property(R.string.thermal_camera_profile, SettingItem.Type.TEXT_TYPE),
    };

    /**
     * Adapter positions of the rows in SETTING_ITEM_PROPERTY. The rest of the class reaches every
     * row through these constants.
     */
    private static final int INDEX_VIDEO_CAPTION = 0;
    private static final int INDEX_ANTI_FLICKER = 1;
    private static final int INDEX_GRID = 2;
    private static final int INDEX_OFFSET = 3;
    private static final int INDEX_PIP = 4;
    private static final int INDEX_ROI = 5;
    private static final int INDEX_PALETTE = 6;
    private static final int INDEX_SCENE = 7;
    private static final int INDEX_ISOTHERM = 8;
    private static final int INDEX_GAIN_MODE = 9;
    private static final int INDEX_EXTERNAL_PARAMETER = 10;
    private static final int INDEX_TEMP_ALERT = 11;
    private static final int INDEX_FFC_MODE = 12;
    private static final int INDEX_TRIGGER_FFC = 13;
    private static final int INDEX_RESET_CAMERA = 14;
    private static final int INDEX_FORMAT_SD_CARD1 = 15;
    private static final int INDEX_FORMAT_SD_CARD2 = 16;
    private static final int INDEX_CAMERA_PROFILE = 17;

    private DJIKey videoCaptionKey;
    private DJIKey antiFlickerKey;
    private DJIKey paletteKey;
    private DJIKey roiKey;
    private DJIKey sceneKey;
    private DJIKey gainModeKey;
    private DJIKey ffcModeKey;
    private DJIKey isRecordingKey;
    private DJIKey isShootingTimingPhotoKey;
    private DJIKey profileKey;
    private DJIKey isothermEnableKey;
    private DJIKey externalProfileKey;
    /**
     * Card 1's inserted flag is read from camera component 0 and card 2's from this view's
     * keyIndex. executeFormatSDCardOnCamera uses the same pairing when it picks the component to
     * format.
     */
    private DJIKey sdcard1InsertedKey;
    private DJIKey sdcard2InsertedKey;
    /**
     * Last values reported through transformValue, cached for later use. The recording and
     * interval-photo flags gate resetting, the SD flags gate formatting and row visibility, and
     * the caption flag restores the switch after a failed write.
     */
    private boolean cameraCaptionIsEnabled;
    private boolean sdcard1Inserted;
    private boolean sdcard2Inserted;
    private boolean cameraIsRecording;
    private boolean cameraIsShootingTimingPhoto;
    private SettingsDefinitions.ThermalProfile thermalProfile;
    private SettingsDefinitions.AntiFlickerFrequency antiFlickerFrequency;
    /**
     * The last palette, saved so the palette row can be re-rendered when the isotherm state swaps
     * paletteNameArray.
     */
    private SettingsDefinitions.ThermalPalette thermalPalette;

    private DJIKey pipModeKey;
    private String[] pipNamesArray;

    /**
     * Display-name tables loaded in onInitData. Each update method uses an enum's value() or
     * ordinal() as the index into one of them.
     */
    private String[] roiNameArray;
    private String[] paletteNameArray;
    private String[] sceneNameArray;
    private String[] gainModeNameArray;
    private String[] ffcModeNameArray;
    private String[] resolutionArray;
    private String[] focusLensArray;
    private String[] isothermEnableArray;
    private String[] externalParameterProfileNameArray;
    private String[] tempAlertEnableArray;
    /**
     * Captured in onUpdateDefaultSetting and null before it. The caption and anti-flicker UI
     * refreshes do nothing while these are null.
     */
    private SettingItem captionItem;
    private SettingItem antiFlickerItem;

    public ThermalCameraOtherSettingListViewForXT2(Context context) {
        this(context, null);
    }

    public ThermalCameraOtherSettingListViewForXT2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalCameraOtherSettingListViewForXT2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // A vertical StaggeredGridLayoutManager with a span count of 1 lays the rows out as a
        // single column.
        rootListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Rows are shown and hidden at runtime, so the list's size is not declared fixed.
        rootListView.setHasFixedSize(false);
    }

    @Override
    public void initKey() {
        // The caption, anti-flicker and SD card 1 keys are bound to component 0. The thermal keys
        // go through CameraUtil with both keyIndex and subKeyIndex, and the recording,
        // interval-photo and SD card 2 keys use keyIndex only.
        videoCaptionKey = CameraKey.create(CameraKey.VIDEO_CAPTION_ENABLED, 0);
        antiFlickerKey = CameraKey.create(CameraKey.ANTI_FLICKER_FREQUENCY, 0);
        pipModeKey = CameraUtil.createCameraKeys(CameraKey.PIP_POSITION, keyIndex, subKeyIndex);
        roiKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_ROI, keyIndex, subKeyIndex);
        paletteKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_PALETTE, keyIndex, subKeyIndex);
        sceneKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_SCENE, keyIndex, subKeyIndex);
        gainModeKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_GAIN_MODE, keyIndex, subKeyIndex);
        ffcModeKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_FFC_MODE, keyIndex, subKeyIndex);
        profileKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_PROFILE, keyIndex, subKeyIndex);
        isothermEnableKey = CameraUtil.createCameraKeys(CameraKey.THERMAL_ISOTHERM_ENABLED, keyIndex, subKeyIndex);
        externalProfileKey =
                CameraUtil.createCameraKeys(CameraKey.THERMAL_CUSTOM_EXTERNAL_SCENE_SETTINGS_PROFILE, keyIndex, subKeyIndex);
        isRecordingKey = CameraKey.create(CameraKey.IS_RECORDING, keyIndex);
        isShootingTimingPhotoKey = CameraKey.create(CameraKey.IS_SHOOTING_INTERVAL_PHOTO, keyIndex);
        sdcard1InsertedKey = CameraKey.create(CameraKey.SDCARD_IS_INSERTED, 0);
        sdcard2InsertedKey = CameraKey.create(CameraKey.SDCARD_IS_INSERTED, keyIndex);

        // Registers every key that transformValue and updateWidget compare against.
        addDependentKey(videoCaptionKey);
        addDependentKey(antiFlickerKey);
        addDependentKey(pipModeKey);
        addDependentKey(roiKey);
        addDependentKey(paletteKey);
        addDependentKey(sceneKey);
        addDependentKey(gainModeKey);
        addDependentKey(ffcModeKey);
        addDependentKey(isRecordingKey);
        addDependentKey(isShootingTimingPhotoKey);
        addDependentKey(profileKey);
        addDependentKey(isothermEnableKey);
        addDependentKey(externalProfileKey);
        addDependentKey(sdcard1InsertedKey);
        addDependentKey(sdcard2InsertedKey);
    }

    /**
     * Image resource ids indexed by an AntiFlickerFrequency's value(). It is obtained in initView
     * and read in updateAntiFlickerItem.
     */
    private TypedArray antiFlickerImageIdArray;

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Loaded after super.initView so the resources are available before any anti-flicker value
        // arrives.
        antiFlickerImageIdArray = getResources().obtainTypedArray(R.array.camera_anti_flicker_img_array);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // A CompositeSubscription that has been unsubscribed in onDetachedFromWindow cannot hold
        // new subscriptions in RxJava 1, so a fresh one is created for each attach.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new CompositeSubscription();
        }
        // Temperature-alert events are observed on the main thread because the handler edits an
        // adapter row.
        subscription.add(UXSDKEventBus.getInstance()
                .register(Events.TempAlertEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.TempAlertEvent>() {
                    @Override
                    public void call(Events.TempAlertEvent event) {
                        updateTempAlertEnable();
                    }
                }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the event-bus registration. A later attach creates a new subscription rather than
        // reusing this one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onInitData() {
        // Rows are appended in property order, so each INDEX_* constant equals the row's adapter
        // position.
        for (int i = 0; i < SETTING_ITEM_PROPERTY.length; i++) {
            addItem(SETTING_ITEM_PROPERTY[i]);
        }
        // The name tables must be loaded before any update method indexes them with an enum value.
        roiNameArray = getResources().getStringArray(R.array.thermal_camera_roi_name_array);
        paletteNameArray = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
        sceneNameArray = getResources().getStringArray(R.array.thermal_camera_scene_name_array);
        gainModeNameArray = getResources().getStringArray(R.array.thermal_camera_gain_mode_name_array);
        ffcModeNameArray = getResources().getStringArray(R.array.thermal_camera_ffc_mode_name_array);
        resolutionArray = getResources().getStringArray(R.array.thermal_camera_resolution_array);
        focusLensArray = getResources().getStringArray(R.array.thermal_camera_focus_lens_array);
        isothermEnableArray = getResources().getStringArray(R.array.thermal_camera_isotherm_enable_value_array);
        externalParameterProfileNameArray = getResources().getStringArray(R.array.thermal_camera_external_profile_name_array);
        tempAlertEnableArray = getResources().getStringArray(R.array.thermal_camera_temp_alert_enable_value_array);
        pipNamesArray = getResources().getStringArray(R.array.pip_setting_name_array);
    }

    @Override
    protected void onUpdateDefaultSetting() {
        // The trigger-FFC row starts hidden. Nothing in this class makes it visible again.
        adapter.getItem(INDEX_TRIGGER_FFC).setVisible(false);
        // Defaults shown before the camera reports its own values. thermalPalette is set first so
        // a later isotherm change has a palette to re-render.
        thermalPalette = SettingsDefinitions.ThermalPalette.WHITE_HOT;
        updateRoiItem(SettingsDefinitions.ThermalROI.FULL);
        updatePaletteItem(thermalPalette);
        updateSceneItem(SettingsDefinitions.ThermalScene.DEFAULT);
        updateGainModeItem(SettingsDefinitions.ThermalGainMode.AUTO);
        updateFFCModeItem(SettingsDefinitions.ThermalFFCMode.AUTO);
        updateTempAlertEnable();

        // The caption and anti-flicker rows are kept so their values can be rewritten later. The
        // MSX offset row is hidden and refreshed at once.
        if (adapter != null) {
            captionItem = adapter.getItem(INDEX_VIDEO_CAPTION);
            antiFlickerItem = adapter.getItem(INDEX_ANTI_FLICKER);
            adapter.getItem(INDEX_OFFSET).setVisible(false);
            adapter.notifyItemChanged(INDEX_OFFSET);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (adapter != null) {
                // Posted to the view's queue so every row rebinds after the visibility change has
                // finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Logs every incoming value at error level before dispatching on key equality. Each cast
        // assumes the value type that the matching key carries.
        DJILog.e(TAG, "transformValue " + key.toString() + " value " + value, new Object[0]);
        if (key.equals(roiKey)) {
            updateRoiItem((SettingsDefinitions.ThermalROI) value);
        } else if (key.equals(paletteKey)) {
            thermalPalette = (SettingsDefinitions.ThermalPalette) value;
            updatePaletteItem(thermalPalette);
        } else if (key.equals(sceneKey)) {
            updateSceneItem((SettingsDefinitions.ThermalScene) value);
        } else if (key.equals(gainModeKey)) {
            updateGainModeItem((SettingsDefinitions.ThermalGainMode) value);
        } else if (key.equals(ffcModeKey)) {
            updateFFCModeItem((SettingsDefinitions.ThermalFFCMode) value);
        } else if (key.equals(isRecordingKey)) {
            // Cached only; handleCameraResetting reads these to refuse a reset during capture.
            cameraIsRecording = (boolean) value;
        } else if (key.equals(isShootingTimingPhotoKey)) {
            cameraIsShootingTimingPhoto = (boolean) value;
        } else if (key.equals(profileKey)) {
            thermalProfile = (SettingsDefinitions.ThermalProfile) value;
            updateCameraProfile();
        } else if (key.equals(isothermEnableKey)) {
            // The isotherm state picks which palette name table is used. For example, an enabled
            // isotherm switches to the iso table, and the saved thermalPalette is then looked up
            // again in that table.
            boolean isIsothermEnable = (boolean) value;
            if (isIsothermEnable) {
                paletteNameArray = getResources().getStringArray(R.array.thermal_camera_palette_iso_name_array);
            } else {
                paletteNameArray = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
            }
            updatePaletteItem(thermalPalette);
            updateIsothermEnable(isIsothermEnable);
            // Posted so the palette row is redrawn after the current update finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(INDEX_PALETTE);
                }
            });
        } else if (key.equals(externalProfileKey)) {
            updateExternalProfileName((SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile) value);
        } else if (key.equals(sdcard1InsertedKey)) {
            // Cached here and acted on in updateWidget, which shows or hides the matching format
            // row.
            sdcard1Inserted = (boolean) value;
        } else if (key.equals(sdcard2InsertedKey)) {
            sdcard2Inserted = (boolean) value;
        } else if (key.equals(videoCaptionKey)) {
            cameraCaptionIsEnabled = (boolean) value;
        } else if (key.equals(antiFlickerKey)) {
            antiFlickerFrequency = (SettingsDefinitions.AntiFlickerFrequency) value;
            updateAntiFlickerItem(antiFlickerFrequency);
        } else if (key.equals(pipModeKey)) {
            updatePIPMode((SettingsDefinitions.PIPPosition) value);
        }
    }

    private void updatePIPMode(SettingsDefinitions.PIPPosition position) {
        // The position's value() is used directly as an index into pipNamesArray. Any value at or
        // past the table's length leaves the row unchanged.
        int index = position.value();
        if (index < pipNamesArray.length) {
            adapter.getItem(INDEX_PIP).setContent(pipNamesArray[index]);
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(INDEX_PIP);
                }
            });
        }
    }

    private void updateAntiFlickerItem(SettingsDefinitions.AntiFlickerFrequency mode) {
        // A null frequency or a value with no image entry is ignored. getResourceId falls back to
        // 0 when the entry holds no resource.
        if (mode != null && mode.value() < antiFlickerImageIdArray.length()) {
            updateItem(adapter.getItem(INDEX_ANTI_FLICKER), mode.value(),
                    antiFlickerImageIdArray.getResourceId(mode.value(), 0));
        }
    }

    private void updateAntiFlickerUI() {
        if (antiFlickerItem != null) {
            // Copies the cached frequency into the row's value and redraws only that row.
            antiFlickerItem.value = this.antiFlickerFrequency.value();
            adapter.notifyItemChanged(INDEX_ANTI_FLICKER);
        }
    }

    private void updateRoiItem(SettingsDefinitions.ThermalROI mode) {
        // Stores the selected index with updateItem, then shows the matching name. Values outside
        // roiNameArray leave the row as it was.
        int index = mode.value();
        if (index < roiNameArray.length) {
            updateItem(adapter.getItem(INDEX_ROI), index, 0);
            adapter.getItem(INDEX_ROI).setContent(roiNameArray[index]);
        }
    }

    private void updatePaletteItem(SettingsDefinitions.ThermalPalette mode) {
        // Uses whichever palette table transformValue last chose, so the same palette value can
        // show different names depending on the isotherm state.
        int index = mode.value();
        if (index < paletteNameArray.length) {
            updateItem(adapter.getItem(INDEX_PALETTE), index, 0);
            adapter.getItem(INDEX_PALETTE).setContent(paletteNameArray[index]);
        }
    }

    private void updateIsothermEnable(Boolean isEnable) {
        // Element 0 of isothermEnableArray is shown when enabled and element 1 when disabled.
        adapter.getItem(INDEX_ISOTHERM).setContent((isEnable ? isothermEnableArray[0] : isothermEnableArray[1]));
        updateItem(adapter.getItem(INDEX_ISOTHERM), State.VISIBLE);
    }

    private void updateSceneItem(SettingsDefinitions.ThermalScene mode) {
        // Same pattern as the ROI row: the index is recorded, the scene name is set, and
        // out-of-range values are skipped.
        int index = mode.value();
        if (index < sceneNameArray.length) {
            updateItem(adapter.getItem(INDEX_SCENE), index, 0);
            adapter.getItem(INDEX_SCENE).setContent(sceneNameArray[index]);
        }
    }

    private void updateGainModeItem(SettingsDefinitions.ThermalGainMode mode) {
        // Records the gain mode's index and shows its name when the index is inside
        // gainModeNameArray.
        int index = mode.value();
        if (index < gainModeNameArray.length) {
            updateItem(adapter.getItem(INDEX_GAIN_MODE), index, 0);
            adapter.getItem(INDEX_GAIN_MODE).setContent(gainModeNameArray[index]);
        }
    }

    private void updateFFCModeItem(SettingsDefinitions.ThermalFFCMode mode) {
        // Records the FFC mode's index and shows its name when the index is inside
        // ffcModeNameArray.
        int index = mode.value();
        if (index < ffcModeNameArray.length) {
            updateItem(adapter.getItem(INDEX_FFC_MODE), index, 0);
            adapter.getItem(INDEX_FFC_MODE).setContent(ffcModeNameArray[index]);
        }
    }

    private void updateCameraProfile() {
        // Builds the profile row's title as the profile label, then the resolution name, a
        // frame-rate suffix and the focal-length name. With no profile yet, the title is the label
        // alone.
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.thermal_camera_profile));
        if (thermalProfile != null) {
            if (thermalProfile.getResolution() != null
                    && thermalProfile.getResolution() != SettingsDefinitions.ThermalResolution.UNKNOWN) {
                // The resolution enum's ordinal indexes resolutionArray. UNKNOWN and null are
                // skipped, so nothing is appended for them.
                builder.append(resolutionArray[thermalProfile.getResolution().ordinal()]);
            }
            // A frame-rate suffix is always added: the 8.3 Hz upper bound shows as ", <9hz" and
            // every other bound, null included, as ", 30hz".
            builder.append(
                    thermalProfile.getFrameRateUpperBound() == SettingsDefinitions.ThermalFrameRateUpperBound.UPPER_BOUND_8_DOT_3_HZ
                            ? ", <9hz"
                            : ", 30hz");
            if (thermalProfile.getFocalLength() != null
                    && thermalProfile.getFocalLength() != SettingsDefinitions.ThermalLensFocalLength.UNKNOWN) {
                builder.append(", ");
                // The focal-length ordinal indexes focusLensArray, after a comma separator.
                builder.append(focusLensArray[thermalProfile.getFocalLength().ordinal()]);
            }
        }
        // The composed text replaces the row's title, not its content.
        adapter.getItem(INDEX_CAMERA_PROFILE).setTitle(builder.toString());
    }

    protected void updateExternalProfileName(SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile mode) {
        // Shows the external-parameter profile's name when its value() falls inside the name
        // table.
        int index = mode.value();
        if (index < externalParameterProfileNameArray.length) {
            updateItem(adapter.getItem(INDEX_EXTERNAL_PARAMETER), index, 0);
            adapter.getItem(INDEX_EXTERNAL_PARAMETER).setContent(externalParameterProfileNameArray[index]);
        }
    }

    @Override
    public void updateSelectedItem(SettingItem parentItem, final View view) {
        // The tapped row's adapter position decides the handling. Position is compared with the
        // INDEX_* constants, so row order must match SETTING_ITEM_PROPERTY.
        int index = adapter.getPosition(parentItem);
        if (index == INDEX_VIDEO_CAPTION) {
            // The caption switch opens no child view.
        } else if (index == INDEX_TRIGGER_FFC) {
            // The button rows open a confirm dialog; the camera action runs only when the dialog
            // is confirmed.
            handleTriggerFFC();
        } else if (index == INDEX_RESET_CAMERA) {
            handleCameraResetting();
        } else if (index == INDEX_FORMAT_SD_CARD1) {
            handleFormatSDCard(INDEX_FORMAT_SD_CARD1);
        } else if (index == INDEX_FORMAT_SD_CARD2) {
            handleFormatSDCard(INDEX_FORMAT_SD_CARD2);
        } else {
            // A local variable that collects the child widget for the tapped parent row.
            ChildWidget childView = null;
            if (index == INDEX_ROI) {
                childView = new ThermalROIListWidget(getContext());
            } else if (index == INDEX_PALETTE) {
                childView = new ThermalPaletteListWidget(getContext());
            } else if (index == INDEX_SCENE) {
                childView = new ThermalSceneListWidget(getContext());
            } else if (index == INDEX_GAIN_MODE) {
                childView = new ThermalGainModeListWidget(getContext());
            } else if (index == INDEX_FFC_MODE) {
                childView = new ThermalFFCModeListWidget(getContext());
            } else if (index == INDEX_ISOTHERM) {
                childView = new ThermalIsothermListWidget(getContext());
            } else if (index == INDEX_EXTERNAL_PARAMETER) {
                childView = new ThermalExternalParameterListWidget(getContext());
            } else if (index == INDEX_TEMP_ALERT) {
                childView = new ThermalTempAlertListWidget(getContext());
            } else if (index == INDEX_OFFSET) {
                childView = new ThermalMsxOffsetListWidget(getContext());
            } else if (index == INDEX_ANTI_FLICKER) {
                // Anti-flicker sets the field directly and opens it with the key and sub-key
                // indices. The early return skips the switch handling below.
                this.childView = new CameraAntiFlickerListWidget(getContext());
                showChildView(keyIndex, subKeyIndex);
                return;
            } else if (index == INDEX_GRID) {
                childView = new CameraGridListWidget(getContext());
            } else if (index == INDEX_PIP) {
                childView = new ThermalPIPModeListWidget(getContext());
            }
            // The field is replaced only when one of the rows above matched.
            if (childView != null) {
                this.childView = childView;
            }
            showChildView();
        }
        // A switch tap writes its checked state to the video-caption key.
        if (view instanceof SwitchButton) {
            handleSwitchChecked(((SwitchButton) view).isChecked());
        }
    }

    private void handleFormatSDCard(int index) {
        // Formatting itself waits for the dialog's confirm button, which leads to
        // executeFormatSDCardOnCamera.
        showOperateDlg(index, getContext().getString(R.string.camera_setting_format_sdcard_confirm));
    }

    private void handleCameraResetting() {
        // Reset is offered only while the cached flags show no recording and no interval shooting;
        // otherwise a busy alert is shown instead of the dialog.
        if (!cameraIsRecording && !cameraIsShootingTimingPhoto) {
            showOperateDlg(INDEX_RESET_CAMERA, getContext().getString(R.string.camera_setting_reset_camera_setting_confirm));
        } else {
            ViewUtils.showAlertDialog(getContext(), R.string.camera_setting_reset_busy_title,
                    context.getString(R.string.camera_setting_reset_busy_tip));
        }
    }

    private void handleTriggerFFC() {
        showOperateDlg(INDEX_TRIGGER_FFC, getContext().getString(R.string.camera_setting_trigger_ffc_confirm));
    }

    private void executeTriggerFFC() {
        // Without a KeyManager instance the action is skipped silently.
        if (KeyManager.getInstance() == null) {
            return;
        }
        CameraKey key = CameraKey.create(CameraKey.TRIGGER_THERMAL_FFC, keyIndex);
        KeyManager.getInstance().performAction(key, new ActionCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "Camera trigger FFC successfully");
            }

            @Override
            public void onFailure(DJIError djiError) {
                // The failure dialog uses the error's own description and appears only while this
                // view is attached.
                if (ThermalCameraOtherSettingListViewForXT2.this.isAttachedToWindow) {
                    ViewUtils.showAlertDialog(getContext(), R.string.camera_trigger_ffc_busy_title,
                            djiError.getDescription());
                }
                DJILog.d(TAG, "Failed to trigger FFC");
            }
        });

    }

    private void executeResetCMDToCamera() {
        if (KeyManager.getInstance() == null) {
            return;
        }

        // The PIP preference is written back to IR_BOTTOM_RIGHT before the reset is sent, whether
        // or not the reset later succeeds.
        UXSDKSharedPreferences.setXT2PIPModeValue(getContext(), SettingsDefinitions.PIPPosition.IR_BOTTOM_RIGHT.value());

        CameraKey key = CameraKey.create(CameraKey.RESTORE_FACTORY_SETTINGS, keyIndex);
        KeyManager.getInstance().performAction(key, new ActionCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "Camera reset setting successfully");
                // A success message is shown only while the view is still attached.
                if (ThermalCameraOtherSettingListViewForXT2.this.isAttachedToWindow) {
                    ViewUtils.showMessageDialog(ThermalCameraOtherSettingListViewForXT2.this.getContext(),
                            4,
                            R.string.app_tip,
                            getResources().getString(R.string.camera_setting_reset_success));
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (ThermalCameraOtherSettingListViewForXT2.this.isAttachedToWindow) {
                    // A timeout gets its own title; every other error shows the busy title with an
                    // empty message.
                    ViewUtils.showAlertDialog(getContext(),
                            (djiError == DJIError.COMMON_TIMEOUT ? R.string.camera_setting_reset_timeout_title
                                    : R.string.camera_setting_reset_busy_title), "");
                }
                DJILog.d(TAG, "Failed to set reset Camera Setting");
            }
        });
    }

    private void executeFormatSDCardOnCamera(int itemIndex) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        // card 1 is formatted through component 0, card 2 through this camera's key index
        int componentIndex;
        int index;
        // The tapped card must also be reported as inserted; otherwise nothing happens. The index
        // of 1 or 2 is the card number shown in the success message.
        if (itemIndex == INDEX_FORMAT_SD_CARD1 && sdcard1Inserted) {
            componentIndex = 0;
            index = 1;
        } else if (itemIndex == INDEX_FORMAT_SD_CARD2 && sdcard2Inserted) {
            componentIndex = keyIndex;
            index = 2;
        } else {
            return;
        }

        // Passes the row position, the component to target and the card number to formatSDCard.
        formatSDCard(itemIndex, componentIndex, index);
    }

    private void handleSwitchChecked(final boolean isChecked) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        // Writes the requested caption state to the camera.
        KeyManager.getInstance().setValue(videoCaptionKey, isChecked, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "Camera video caption enabled " + isChecked + " successfully");
            }

            @Override
            public void onFailure(DJIError djiError) {
                // On failure the row is redrawn from the last reported caption state, which
                // returns the switch to that value.
                updateVideoCaptionUI();
            }
        });
    }

    private void updateVideoCaptionUI() {
        if (captionItem != null) {
            // A switch row stores its state as 1 for on and 0 for off.
            captionItem.value = cameraCaptionIsEnabled ? 1 : 0;
            adapter.notifyItemChanged(INDEX_VIDEO_CAPTION);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        // The base update runs first. After it, the caption and anti-flicker rows are refreshed,
        // and each SD format row is shown only while its card is reported inserted; other keys
        // stop here.
        super.updateWidget(key);
        if (key.equals(videoCaptionKey)) {
            updateVideoCaptionUI();
        } else if (key.equals(antiFlickerKey)) {
            updateAntiFlickerUI();
        } else {
            int index;
            boolean isShow;
            if (key.equals(sdcard1InsertedKey)) {
                index = INDEX_FORMAT_SD_CARD1;
                isShow = sdcard1Inserted;
            } else if (key.equals(sdcard2InsertedKey)) {
                index = INDEX_FORMAT_SD_CARD2;
                isShow = sdcard2Inserted;
            } else {
                return;
            }
            setItemVisible(index, isShow);
        }
    }

    private void setItemVisible(int index, boolean isVisible) {
        // Changes one row's visibility and redraws just that row.
        adapter.getItem(index).setVisible(isVisible);
        adapter.notifyItemChanged(index);
    }

    private void formatSDCard(final int index, int key, final int sdIndex) {
        // The row shows a formatting title and stays disabled until the callback restores it. In
        // this method, index is the row position, key is the camera component and sdIndex is the
        // card number used in the messages.
        final SettingItem SettingItem = adapter.getItem(index);
        SettingItem.setTitle(getResources().getString(R.string.camera_formatting_sd_card));
        SettingItem.setEnabled(false);
        adapter.notifyItemChanged(index);
        CameraKey key1 = CameraKey.create(CameraKey.FORMAT_SD_CARD, key);
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "format sdcard successfully");
                if (ThermalCameraOtherSettingListViewForXT2.this.isAttachedToWindow) {
                    // The success text is formatted with the card number, 1 or 2.
                    String format = getResources().getString(R.string.camera_format_sd_card_success_format, sdIndex);
                    ViewUtils.showMessageDialog(context, 4, format, "");
                    SettingItem SettingItem = adapter.getItem(index);
                    // Restores the original format title for whichever card row was used and
                    // re-enables it.
                    SettingItem.setTitle(getResources().getString(
                            (index == INDEX_FORMAT_SD_CARD1 ? R.string.camera_format_sd_card1 : R.string.camera_format_sd_card2)));
                    SettingItem.setEnabled(true);
                    adapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (ThermalCameraOtherSettingListViewForXT2.this.isAttachedToWindow) {
                    ViewUtils.showAlertDialog(context, R.string.camera_format_sd_card_busy_title, "");
                    // On failure the row gets the same title and enabled state back as on success.
                    SettingItem SettingItem = adapter.getItem(index);
                    SettingItem
                            .setTitle(getResources().getString(
                                    (index == INDEX_FORMAT_SD_CARD1 ? R.string.camera_format_sd_card1 : R.string.camera_format_sd_card2)));
                    SettingItem.setEnabled(true);
                    adapter.notifyItemChanged(index);
                }
                DJILog.d(TAG, "Failed to format sdcard");
            }
        };
        // The KeyManager instance was checked in executeFormatSDCardOnCamera before this is
        // reached.
        KeyManager.getInstance().performAction(key1, callback);
    }

    private void updateActionToCamera(int index) {
        // Called only from the confirm button of showOperateDlg. It maps the row position to its
        // camera action.
        if (index == INDEX_RESET_CAMERA) {
            executeResetCMDToCamera();
        } else if (index == INDEX_FORMAT_SD_CARD1) {
            executeFormatSDCardOnCamera(INDEX_FORMAT_SD_CARD1);
        } else if (index == INDEX_FORMAT_SD_CARD2) {
            executeFormatSDCardOnCamera(INDEX_FORMAT_SD_CARD2);
        } else if (index == INDEX_TRIGGER_FFC) {
            executeTriggerFFC();
        }
    }

    protected void updateTempAlertEnable() {
        // Element 0 of tempAlertEnableArray is shown when the preference is on and element 1 when
        // it is off. It runs for the defaults and for each TempAlertEvent.
        boolean isOpenTempAlert = UXSDKSharedPreferences.isOpenTempAlert(getContext());
        SettingItem settingItem = adapter.getItem(INDEX_TEMP_ALERT);
        settingItem.setContent(tempAlertEnableArray[isOpenTempAlert ? 0 : 1]);
        updateItem(adapter.getItem(INDEX_TEMP_ALERT), State.VISIBLE);
    }

    private void showOperateDlg(final int index, String message) {
        // The row is disabled while the dialog is open so it cannot be tapped again. Both buttons
        // re-enable it before anything else runs.
        final SettingItem settingItem = adapter.getItem(index);
        settingItem.setEnabled(false);
        adapter.notifyItemChanged(index);

        Context context = getContext();

        SlidingDialog dialog = new SlidingDialog(context);
        dialog.setType(1);
        dialog.setOnEventListener(new SlidingDialog.OnEventListener() {
            @Override
            public void onCbChecked(DialogInterface dialog, boolean isChecked, int which) {
                // no operation
            }

            @Override
            public void onLeftBtnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingItem.setEnabled(true);
                adapter.notifyItemChanged(index);
            }

            @Override
            public void onRightBtnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingItem.setEnabled(true);
                adapter.notifyItemChanged(index);
                // The action starts after the row is re-enabled; formatting then disables the row
                // again in formatSDCard.
                updateActionToCamera(index);
            }
        });
        // Only the title, the message and the two buttons are shown; the edit field and checkbox
        // are hidden.
        dialog.setEtVisibility(View.GONE, 0).setCbVisibility(View.GONE);
        dialog.setLittleTitleStr(View.GONE, "");
        dialog.setTitleStr(context.getString(R.string.app_tip));
        dialog.setDesc(message);
        dialog.show();
    }
}
