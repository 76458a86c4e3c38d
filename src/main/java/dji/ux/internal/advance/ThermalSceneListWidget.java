/*
 * Lists the thermal camera scene choices and keeps the selection in step with the camera's
 * THERMAL_SCENE key. Scene names and values come from two parallel resource arrays read in
 * initView, and the adapter is built over the value array, so a row position indexes the same
 * entry in both. When the key reports a value, transformValue records the matching position and
 * scene, and updateWidget applies that position to the adapter selection. Picking a row writes the
 * matching scene back to the camera. While the list is visible and the scene is MANUAL or one of
 * the three profiles, an event asks a separate scene settings panel to open; otherwise the event
 * asks it to close.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.BaseListWidget;
import dji.ux.model.ListItem;
import dji.ux.internal.Events;

/**
 * 热成像场景设置面板
 */
public class ThermalSceneListWidget extends BaseListWidget {

    //region Fields
    private static final String TAG = "ThermalCameraListWidget";
    /**
     * Built in initKey for the current keyIndex and registered as a dependent key; transformValue
     * and updateWidget act only on values for this key.
     */
    protected DJIKey sceneKey;
    /**
     * Last scene reported by the camera; it stays null until the first value arrives, and a null
     * scene makes onVisibilityChanged close the settings panel.
     */
    protected SettingsDefinitions.ThermalScene scene;
    /**
     * Parallel to itemNameArray, so sceneRange[position] is the raw scene value for the row at
     * that position.
     */
    private int[] sceneRange;
    //endregion

    //region 构造函数
    public ThermalSceneListWidget(Context context) {
        this(context, null);
    }

    public ThermalSceneListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalSceneListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region 生命周期相关方法
    @Override
    public void initKey() {
        // Runs before CameraKey.create, which reads keyIndex.
        useThermalKeyIndex();
        sceneKey = CameraKey.create(CameraKey.THERMAL_SCENE, keyIndex);
        addDependentKey(sceneKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // 场景名称
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_scene_name_array);
        // 场景取值
        sceneRange = getResources().getIntArray(R.array.thermal_camera_scene_value_array);
        initAdapter(sceneRange);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always asks for the panel to close, whatever the current scene is.
        UXSDKEventBus.getInstance().post(new Events.ThermalCameraSceneSettingPanelEvent(keyIndex, false));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 默认选中第一项
        adapter.setSelectedPosition(0);
    }
    //endregion

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE){
            // 关闭场景设置面板
            UXSDKEventBus.getInstance().post(new Events.ThermalCameraSceneSettingPanelEvent(keyIndex, false));
        } else {
            // 根据当前场景打开或关闭场景设置面板
            openOrCloseSceneSettingPanel(scene);
        }
    }

    /**
     *  打开或关闭用户设置场景面板
     * @param scene 当前场景
     */
    protected void openOrCloseSceneSettingPanel(SettingsDefinitions.ThermalScene scene) {
        // A null scene matches none of these and falls through to the close branch.
        if (scene == SettingsDefinitions.ThermalScene.MANUAL
                || scene == SettingsDefinitions.ThermalScene.PROFILE_1
                || scene == SettingsDefinitions.ThermalScene.PROFILE_2
                || scene == SettingsDefinitions.ThermalScene.PROFILE_3) {
            UXSDKEventBus.getInstance().post(new Events.ThermalCameraSceneSettingPanelEvent(keyIndex, true));
        } else {
            // 关闭场景设置面板
            UXSDKEventBus.getInstance().post(new Events.ThermalCameraSceneSettingPanelEvent(keyIndex, false));
        }
    }

    //region 内部方法
    @Override
    public void transformValue(Object val, DJIKey key) {
        if (val == null){
            return;
        }

        if (key.equals(sceneKey)){
            // Maps the scene's raw value to its row through the value array given to initAdapter.
            currentPosition = adapter.findPosition(((SettingsDefinitions.ThermalScene)val).value());
            scene = ((SettingsDefinitions.ThermalScene)val);
            openOrCloseSceneSettingPanel((SettingsDefinitions.ThermalScene) val);
        }

    }

    @Override
    public void updateSelectedItem(ListItem listItem, View view) {
        if (KeyManager.getInstance() == null) {
            return;
        }

        // The row position is used directly as an index into sceneRange.
        int position = adapter.getPosition(listItem);
        if (sceneRange != null) {
            // ThermalScene.find turns the raw integer from the resource array back into the enum
            // that setValue expects.
            final SettingsDefinitions.ThermalScene value = SettingsDefinitions.ThermalScene.find(sceneRange[position]);
            KeyManager.getInstance().setValue(sceneKey,
                    value,
                    new SetCallback() {
                        @Override
                        public void onSuccess() {
                            DJILog.d(TAG, value.name() + " set successfully", new Object[0]);
                        }

                        @Override
                        public void onFailure(DJIError djiError) {
                            DJILog.d(TAG, "Failed to set " + value.name(), new Object[0]);
                        }
                    });
        }
    }

    @Override
    public void updateTitle(TextView titleTv) {
        if (titleTv != null) {
            titleTv.setText(R.string.thermal_camera_scene);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(sceneKey)) {
            // Applies the position stored by transformValue.
            adapter.setSelectedPosition(currentPosition);
        }
    }
    //endregion

}
