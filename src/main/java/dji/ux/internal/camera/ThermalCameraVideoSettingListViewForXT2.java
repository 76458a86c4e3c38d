/*
 * Builds a five-row camera settings list for a dual thermal and visible camera: a thermal heading
 * with a video format row, then a visible heading with resolution/frame-rate and format rows.
 * initKey creates the keys. transformValue routes each incoming value, by key equality, to a
 * helper that looks up an icon in CameraResource and passes the value and icon to updateItem.
 * Range keys decide visibility: a single allowed option is applied and its row hidden, otherwise
 * the row stays shown. Camera-busy events refresh the three selectable rows, and tapping one
 * replaces any open child view with a format or size list widget.
 */
package dji.ux.internal.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.SimpleFrameLayoutWidget;
import dji.ux.c.c;
import dji.ux.c.c.b;
import dji.ux.internal.Events;
import dji.ux.internal.advance.CameraResource;
import dji.ux.internal.advance.CameraVideoFormatListWidget;
import dji.ux.internal.advance.CameraVideoSizeListWidget;

public class ThermalCameraVideoSettingListViewForXT2 extends CameraSettingListView {

    /**
     * These positions hold only because onInitData adds the SETTING_ITEM_PROPERTY_FOR_XT2 entries
     * in array order, so reordering either the constants or the array breaks every INDEX_ lookup.
     */
    protected static final int INDEX_THERMAL_CAMERA_SETTING     = 0;
    protected static final int INDEX_THERMAL_VIDEO_FORMAT       = 1;
    protected static final int INDEX_VISIBLE_CAMERA_SETTING     = 2;
    protected static final int INDEX_VISIBLE_VIDEO_SIZE         = 3;
    protected static final int INDEX_VISIBLE_VIDEO_FORMAT       = 4;

    /**
     * One entry per INDEX_ constant, in the same order; the two SECTION_TYPE entries are the
     * thermal and visible headings, and the PARENT_TYPE entries are the selectable rows.
     */
    private static final c.a[] SETTING_ITEM_PROPERTY_FOR_XT2 = {
            new c.a(R.string.thermal_camera_title, b.valueOf("SECTION_TYPE")),
            new c.a(R.string.camera_video_format_name, b.valueOf("PARENT_TYPE")),
            new c.a(R.string.visible_camera_title, b.valueOf("SECTION_TYPE")),
            new c.a(R.string.camera_video_resolution, b.valueOf("PARENT_TYPE")),
            new c.a(R.string.camera_video_format, b.valueOf("PARENT_TYPE")),
    };

    protected DJIKey thermalVideoFormatKey;
    protected DJIKey thermalVideoFormatRangeKey;

    /**
     * Visible-camera keys, which initKey always creates with camera index 0.
     */
    protected DJIKey visibleVideoFormatKey;
    protected DJIKey visibleVideoFormatRangeKey;
    protected DJIKey visibleVideoSizeAndRateKey;
    protected DJIKey visibleVidoeSizeAndRateRangeKey;

    protected DJIKey cameraTypeKey;

    public ThermalCameraVideoSettingListViewForXT2(Context context) {
        super(context, null, 0);
    }

    public ThermalCameraVideoSettingListViewForXT2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalCameraVideoSettingListViewForXT2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the enum's value() as an index into thermalVideoFormatImgRes; a value past the end of
     * the table gets icon 0 instead of throwing, and the raw value is still passed on.
     */
    private void updateThermalVideoFormat(SettingsDefinitions.VideoFileFormat format) {
        final int value = format.value();
        final int imgRes = value < CameraResource.thermalVideoFormatImgRes.length ? CameraResource.thermalVideoFormatImgRes[value] : 0;
        updateItem(adapter.b(INDEX_THERMAL_VIDEO_FORMAT), value, imgRes);
    }

    /**
     * Same lookup as the thermal version, but against videoFormatImgRes, so the two cameras can
     * show different icons for the same format.
     */
    private void updateVisibleVideoFormat(SettingsDefinitions.VideoFileFormat format) {
        final int value = format.value();
        final int imgRes = value < CameraResource.videoFormatImgRes.length ? CameraResource.videoFormatImgRes[value] : 0;
        updateItem(adapter.b(INDEX_VISIBLE_VIDEO_FORMAT), value, imgRes);
    }

    /**
     * Icons sit in a two-level table indexed by resolution value first and frame-rate value
     * second; both bounds are checked, so an unknown resolution or a frame rate missing from that
     * resolution's row leaves imgRes at 0, while updateItem still receives the resolution value
     * alone.
     */
    private void updateVisibleVideoSize(SettingsDefinitions.VideoResolution resolution, SettingsDefinitions.VideoFrameRate frameRate) {
        final int value = resolution.value();
        final int indexFps = frameRate.value();

        int imgRes = 0;
        if ((value < CameraResource.videoFpsImgResIds.length)
                && (indexFps < CameraResource.videoFpsImgResIds[value].length)) {
            imgRes = CameraResource.videoFpsImgResIds[value][indexFps];
        }
        updateItem(adapter.b(INDEX_VISIBLE_VIDEO_SIZE), value, imgRes);
    }

    @Override
    public void initKey() {
        // Thermal keys follow this view's keyIndex, while the visible keys below are fixed at
        // index 0; transformValue tells them apart only by equals on these fields, so every field
        // must be set here.
        thermalVideoFormatKey = CameraKey.create(CameraKey.VIDEO_FILE_FORMAT, keyIndex);
        thermalVideoFormatRangeKey = CameraKey.create(CameraKey.VIDEO_FILE_FORMAT_RANGE, keyIndex);
        addDependentKey(thermalVideoFormatKey);
        addDependentKey(thermalVideoFormatRangeKey);

        visibleVideoSizeAndRateKey = CameraKey.create(CameraKey.RESOLUTION_FRAME_RATE, 0);
        visibleVideoFormatKey = CameraKey.create(CameraKey.VIDEO_FILE_FORMAT, 0);
        visibleVidoeSizeAndRateRangeKey = CameraKey.create(CameraKey.VIDEO_RESOLUTION_FRAME_RATE_RANGE, 0);
        visibleVideoFormatRangeKey = CameraKey.create(CameraKey.VIDEO_FILE_FORMAT_RANGE, 0);
        addDependentKey(visibleVideoSizeAndRateKey);
        addDependentKey(visibleVideoFormatKey);
        addDependentKey(visibleVidoeSizeAndRateRangeKey);
        addDependentKey(visibleVideoFormatRangeKey);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips the bus subscription in the layout editor preview.
        if (isInEditMode()) return;

        // Busy events are observed on the main thread because the handler updates list rows; the
        // subscription is collected in subscription alongside the view's others.
        subscription.add(UXSDKEventBus.getInstance().register(Events.CameraBusyEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CameraBusyEvent>() {
                    @Override
                    public void call(Events.CameraBusyEvent event) {
                        // Only the three PARENT_TYPE rows are refreshed; the section headings are
                        // left unchanged.
                        isCameraBusy = event.isBusy();
                        updateItemState(adapter.b(INDEX_THERMAL_VIDEO_FORMAT));
                        updateItemState(adapter.b(INDEX_VISIBLE_VIDEO_SIZE));
                        updateItemState(adapter.b(INDEX_VISIBLE_VIDEO_FORMAT));
                    }
                }));
    }

    @Override
    protected void onInitData() {
        // Adds rows in array order, which is what gives the INDEX_ constants their meaning.
        for (int i = 0; i < SETTING_ITEM_PROPERTY_FOR_XT2.length; i++)
            addItem(SETTING_ITEM_PROPERTY_FOR_XT2[i]);
    }

    @Override
    protected void onUpdateDefaultSetting() {
        // Fixed defaults: thermal MP4, visible 4096x2160 at 30 fps, visible MOV.
        updateThermalVideoFormat(SettingsDefinitions.VideoFileFormat.MP4);
        updateVisibleVideoSize(SettingsDefinitions.VideoResolution.RESOLUTION_4096x2160, SettingsDefinitions.VideoFrameRate.FRAME_RATE_30_FPS);
        updateVisibleVideoFormat(SettingsDefinitions.VideoFileFormat.MOV);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Null values or keys are ignored; the casts below assume each key delivers its own type,
        // so a mismatched value would throw ClassCastException.
        if ((value == null) || (djiKey == null)) return;

        if (djiKey.equals(thermalVideoFormatKey)) {
            updateThermalVideoFormat((SettingsDefinitions.VideoFileFormat) value);
        } else if (djiKey.equals(thermalVideoFormatRangeKey)) {
            SettingsDefinitions.VideoFileFormat[] formats = (SettingsDefinitions.VideoFileFormat[]) value;
            // Any length other than one, including an empty array, leaves the row selectable;
            // exactly one option, e.g. [MP4], is written into the row and the row is hidden
            // because there is nothing to choose.
            if (formats.length != 1)
                updateItem(adapter.b(INDEX_THERMAL_VIDEO_FORMAT), CameraSettingListView.State.VISIBLE);
            else {
                updateThermalVideoFormat(formats[0]);
                updateItem(adapter.b(INDEX_THERMAL_VIDEO_FORMAT), CameraSettingListView.State.HIDDEN);
            }
        } else if (djiKey.equals(visibleVideoSizeAndRateKey)) {
            // A combined value updates resolution and frame rate together.
            ResolutionAndFrameRate rnfr = (ResolutionAndFrameRate) value;
            updateVisibleVideoSize(rnfr.getResolution(), rnfr.getFrameRate());
        } else if (djiKey.equals(visibleVideoFormatKey)) {
            updateVisibleVideoFormat((SettingsDefinitions.VideoFileFormat) value);
        } else if (djiKey.equals(visibleVidoeSizeAndRateRangeKey)) {
            ResolutionAndFrameRate[] all = (ResolutionAndFrameRate[]) value;
            // Same single-option rule as the thermal format range, applied here to
            // resolution/frame-rate pairs.
            if (all.length != 1)
                updateItem(adapter.b(INDEX_VISIBLE_VIDEO_SIZE), CameraSettingListView.State.VISIBLE);
            else {
                ResolutionAndFrameRate rnfr = all[0];
                updateVisibleVideoSize(rnfr.getResolution(), rnfr.getFrameRate());
                updateItem(adapter.b(INDEX_VISIBLE_VIDEO_SIZE), CameraSettingListView.State.HIDDEN);
            }
        } else if (djiKey.equals(visibleVideoFormatRangeKey)) {
            SettingsDefinitions.VideoFileFormat[] formats = (SettingsDefinitions.VideoFileFormat[]) value;
            // Same rule again, for the visible format row.
            if (formats.length != 1)
                updateItem(adapter.b(INDEX_VISIBLE_VIDEO_FORMAT), CameraSettingListView.State.VISIBLE);
            else {
                updateVisibleVideoFormat(formats[0]);
                updateItem(adapter.b(INDEX_VISIBLE_VIDEO_FORMAT), CameraSettingListView.State.HIDDEN);
            }
        }
    }

    @Override
    public void updateSelectedItem(c listItem, View itemView) {
        int index = adapter.b(listItem);
        // Any open child view is removed first, so at most one list widget is shown at a time.
        removeChildViewIfNeeded();
        SimpleFrameLayoutWidget widget;
        switch (index) {
            // Both format rows open the same CameraVideoFormatListWidget.
            case INDEX_THERMAL_VIDEO_FORMAT:
            case INDEX_VISIBLE_VIDEO_FORMAT:
                widget = new CameraVideoFormatListWidget(getContext());
                childView = widget;
                showChildView(keyIndex, subKeyIndex);
                break;
            case INDEX_VISIBLE_VIDEO_SIZE:
                widget = new CameraVideoSizeListWidget(getContext());
                childView = widget;
                showChildView(keyIndex, subKeyIndex);
                break;
            // Section headings and any other index open nothing and clear childView.
            default:
                childView = null;
        }
    }

}
