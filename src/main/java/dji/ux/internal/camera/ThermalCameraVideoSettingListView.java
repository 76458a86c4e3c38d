/*
 * Shows a one-row list holding the camera's video standard and opens CameraVideoStandardListWidget
 * when that row is selected. initKey registers the VIDEO_STANDARD key on keyIndex, and
 * transformValue passes its values to updateVideoStandard. That method maps the standard's numeric
 * value to an icon from CameraResource.videoTypeImgRes. Camera-busy events from the event bus
 * refresh the row's state, and onUpdateDefaultSetting supplies PAL as the fallback display.
 */
package dji.ux.internal.camera;

import android.content.Context;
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
import dji.ux.internal.advance.CameraResource;
import dji.ux.internal.advance.CameraVideoStandardListWidget;

/**
 * Class for video setting item displayed in the camera settings panel.
 */

public class ThermalCameraVideoSettingListView extends CameraSettingListView {

    //region Fields
    protected static final int INDEX_VIDEO_TYPE = 0;
    /**
     * onInitData adds the single entry, so it lands at INDEX_VIDEO_TYPE, position 0.
     */
    private static final c.a[] SETTING_ITEM_PROPERTY = new c.a[] {
            new c.a(R.string.camera_video_standard_name, b.valueOf("PARENT_TYPE")),
    };

    protected DJIKey videoStandardKey;
    //endregion

    //region Lifecycle
    public ThermalCameraVideoSettingListView(Context context) {
        super(context, null, 0);
    }

    public ThermalCameraVideoSettingListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalCameraVideoSettingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }
    //endregion

    @Override
    public void initKey() {
        videoStandardKey = CameraKey.create(CameraKey.VIDEO_STANDARD, keyIndex);
        addDependentKey(videoStandardKey);
    }

    //region Lifecycle Method
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout editor previews return before subscribing to the event bus.
        if (isInEditMode()) {
            return;
        }
        subscription.add(UXSDKEventBus.getInstance()
                .register(Events.CameraBusyEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CameraBusyEvent>() {
                    @Override
                    public void call(Events.CameraBusyEvent recordingBusyEvent) {
                        // The busy flag is stored before the video row is refreshed; observeOn
                        // delivers each event on the main thread.
                        isCameraBusy = recordingBusyEvent.isBusy();
                        updateItemState(adapter.b(INDEX_VIDEO_TYPE));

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
    }

    @Override
    protected void onUpdateDefaultSetting() {
        // PAL is a fixed fallback shown without any camera value.
        updateVideoStandard(SettingsDefinitions.VideoStandard.PAL);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // A null value or key is ignored, so the row keeps whatever it last showed.
        if (value == null || djiKey == null) {
            return;
        }
        if (djiKey.equals(videoStandardKey)) {
            updateVideoStandard(((SettingsDefinitions.VideoStandard) value));
        }
    }
    //endregion

    @Override
    public void updateSelectedItem(final c baseItem, View itemView) {
        // A fresh picker is created on each selection; any other position clears childView before
        // showChildView.
        if (adapter.b(baseItem) == INDEX_VIDEO_TYPE) {
            childView = new CameraVideoStandardListWidget(getContext());
        } else {
            childView = null;
        }
        showChildView();
    }

    /**
     * update video standard UI
     *
     * @param standard related data
     */
    protected void updateVideoStandard(SettingsDefinitions.VideoStandard standard) {
        // The standard's numeric value indexes videoTypeImgRes. A value not below the array length
        // still updates the row, but with icon id 0; with a two-entry array, a value of 2 gives id
        // 0.
        int standardValue = standard.value();
        int imgResId = standardValue < CameraResource.videoTypeImgRes.length ? CameraResource.videoTypeImgRes[standardValue] : 0;
        updateItem(adapter.b(INDEX_VIDEO_TYPE), standardValue, imgResId);
    }
}
