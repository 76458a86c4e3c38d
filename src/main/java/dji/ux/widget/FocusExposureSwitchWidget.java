/*
 * Toggles the camera between spot metering and focus control, showing an icon for each mode and
 * posting the chosen ControlMode on the UXSDK event bus. initKey registers the product-connection,
 * focus-mode and metering-mode keys. transformValue caches incoming focus and metering values, and
 * updateWidget then re-applies switchMode with the current isMeteringMode. A click flips between
 * the two modes; switching to metering also writes SPOT to the camera and falls back to focus if
 * that write fails. switchMode sets the image on foregroundImage, so initView must run before any
 * switch.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.widget.appearance.FocusExposureSwitchAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * Widget for focus switch.
 */
public class FocusExposureSwitchWidget extends FrameLayoutWidget implements View.OnClickListener {

    private static final String TAG = "FocusExposureSwitchWidget";

    //region Fields
    private ImageView foregroundImage;

    private DJIKey meteringModeKey;
    private DJIKey focusModeKey;
    private DJIKey productConnectionKey;

    private SettingsDefinitions.FocusMode focusMode;

    public enum ControlMode {
        SPOT_METER,
        CENTER_METER,
        AUTO_FOCUS,
        MANUAL_FOCUS,
        AUTO_FOCUS_CONTINUE
    }

    private SettingsDefinitions.MeteringMode meteringMode;

    /**
     * isMeteringMode is the mode requested for the next switchMode call; currentMeteringMode
     * records the mode switchMode last applied.
     */
    private boolean isMeteringMode;
    private boolean currentMeteringMode;
    private int foregroundResId;
    /**
     * Holds the last mode posted on the event bus; onClick checks it against SPOT_METER to choose
     * which way to toggle.
     */
    private FocusExposureSwitchWidget.ControlMode controlMode;
    private BaseWidgetAppearances widgetAppearances;
    //endregion

    //region Lifecycle
    public FocusExposureSwitchWidget(Context context) {
        super(context, null, 0);
    }

    public FocusExposureSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FocusExposureSwitchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    private void setWidgetVisibility() {
        // When focus mode is not supported the widget hides and forces metering mode, so the
        // switchMode call that follows in updateWidget applies spot metering.
        if (focusModeKey != null) {
            if (KeyManager.getInstance().isKeySupported(focusModeKey)) {
                this.setVisibility(VISIBLE);
            } else {
                this.setVisibility(GONE);
                this.isMeteringMode = true;
            }
        }
    }

    private void switchMode(boolean isMeteringMode) {
        currentMeteringMode = isMeteringMode;
        ControlMode controlMode;
        if (currentMeteringMode) {
            // In metering mode, only SPOT or a metering value not yet received (null) updates the
            // icon and controlMode. For any other value, such as CENTER, the previous
            // foregroundResId and controlMode are kept and posted again.
            if (this.meteringMode == SettingsDefinitions.MeteringMode.SPOT || this.meteringMode == null) {
                foregroundResId = R.drawable.rectangle_1112_metering_icon;
                controlMode = ControlMode.SPOT_METER;
                this.controlMode = controlMode;
            }
        } else {
            // MANUAL gets the manual-focus icon. Every other value, including null, gets the
            // auto-focus icon, with AFC reported as AUTO_FOCUS_CONTINUE and the rest as
            // AUTO_FOCUS.
            if (this.focusMode == SettingsDefinitions.FocusMode.MANUAL) {
                foregroundResId = R.drawable.mf_area_small;
                controlMode = ControlMode.MANUAL_FOCUS;
            } else {
                foregroundResId = R.drawable.rectangle_314_copy_2;
                if (this.focusMode == SettingsDefinitions.FocusMode.AFC) {
                    controlMode = ControlMode.AUTO_FOCUS_CONTINUE;
                } else {
                    controlMode = ControlMode.AUTO_FOCUS;
                }
            }
            this.controlMode = controlMode;
        }
        // update the control mode
        UXSDKEventBus.getInstance().post(this.controlMode);
        // update the widget icon
        foregroundImage.setImageResource(foregroundResId);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new FocusExposureSwitchAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        productConnectionKey = ProductKey.create(ProductKey.CONNECTION);
        addDependentKey(productConnectionKey);
        meteringModeKey = CameraKey.create(CameraKey.METERING_MODE);
        focusModeKey = CameraKey.create(CameraKey.FOCUS_MODE);
        // The connection key drives visibility, while the focus and metering keys feed
        // transformValue with cached values.
        addDependentKey(focusModeKey);
        addDependentKey(meteringModeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        foregroundImage = (ImageView) findViewById(R.id.image_button_foreground);
        foregroundImage.setOnClickListener(this);
        if (isInEditMode()) {
            return;
        }
        // Starts in metering mode. Before any key value arrives meteringMode is null, so this
        // shows the spot-metering icon and posts SPOT_METER.
        isMeteringMode = true;
        switchMode(isMeteringMode);
    }

    @Override
    public void onClick(View v) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        // From spot metering the click goes to focus; from any focus mode it goes to metering. The
        // icon changes at once, before the camera confirms the new metering mode.
        if (controlMode == ControlMode.SPOT_METER) {
            isMeteringMode = false;
            switchMode(isMeteringMode);
        } else {
            isMeteringMode = true;
            switchMode(isMeteringMode);
            // The callback may run off the UI thread, so onFailure posts switchMode, which touches
            // the ImageView.
            KeyManager.getInstance().setValue(meteringModeKey, SettingsDefinitions.MeteringMode.SPOT, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, "Spot metering set successfully!");

                }

                @Override
                public void onFailure(DJIError error) {
                    DJILog.d(TAG, "Failed to set Spot metering:" + error.getDescription());
                    // Falls back to focus mode so the icon and posted mode stop showing a metering
                    // setting the camera rejected.
                    isMeteringMode = false;
                    post(() -> switchMode(isMeteringMode));
                }
            });
        }
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Keys are compared by reference, so only the instances created in initKey match. Each
        // cast expects the value type that belongs to that key.
        if (djiKey == focusModeKey) {
            this.focusMode = (SettingsDefinitions.FocusMode)value;
            DJILog.d("LWF", "FocusMode is " + focusMode.name());
        }
        else if (djiKey == meteringModeKey) {
            this.meteringMode = (SettingsDefinitions.MeteringMode)value;
            DJILog.d("LWF", "Metering Mode is " + meteringMode.name());
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        // Every key update, not only connection, re-applies the current mode, so the icon follows
        // the latest cached focus and metering values.
        if (djiKey.equals(productConnectionKey)) {
            setWidgetVisibility();
        }
        this.switchMode(isMeteringMode);
    }
}
