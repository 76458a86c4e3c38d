/*
 * Keeps a photo/video switch in step with one camera, picked by keyIndex, and changes that
 * camera's mode when the user toggles it. Camera values arrive in two steps: transformValue stores
 * each key's value in a field, then updateWidget uses those fields to redraw the switch, its icons
 * or its enabled state. A toggle writes either the flat camera mode or the classic camera mode,
 * depending on whether the camera reports flat mode support. When the gimbal behavior is
 * BOTH_MOVE, the toggle is also posted on the event bus so a widget with another keyIndex can
 * apply the same mode. While the camera is busy shooting or recording, the switch is disabled and
 * a CameraBusyEvent is posted.
 */
package dji.ux.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.flightcontroller.ControlGimbalBehavior;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.ui.appearance.PictureVideoSwitchAppearance;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.CameraUtil;

/**
 * The widget sets the camera mode to shoot photo when the switch is unchecked or sets the
 * camera mode to record video when
 * the switch is checked.
 * <p>
 * <b>Note: </b> the switch will be disabled when:
 * <ul>
 * <li>is shooting photo</li>
 * <li>is recording video</li>
 * <li>is shooting interval photo</li>
 * <li>is shooting burst photo</li>
 * </ul>
 */
public class PictureVideoSwitch extends FrameLayoutWidget implements SwitchButton.OnCheckedChangeListener,
        View.OnClickListener {

    //region Fields
    private static final String TAG = "CaptureSwitchWidget";
    /**
     * These views are bound in initView and stay null until then.
     */
    private SwitchButton switchButton;
    private ImageView photoIcon;
    private ImageView videoIcon;

    /**
     * These flags hold the last values stored by transformValue and are false until the first
     * value arrives.
     */
    private boolean isRecording;
    private boolean isShooting;
    private boolean isShootingIntervalPhoto;
    private boolean isShootingBurstPhoto;
    private boolean isFlatCameraModeSupported;
    /**
     * These keys are built in initKey with keyIndex, except the gimbal behavior key, which takes
     * no camera index.
     */
    private DJIKey cameraModeKey;
    private DJIKey gimbalBehaviorKey;
    private DJIKey isRecordingKey;
    private DJIKey isShootingKey;
    private DJIKey isShootingIntervalPhotoKey;
    private DJIKey isShootingBurstPhotoKey;
    private DJIKey isFlatCameraModeSupportedKey;
    private DJIKey flatCameraModeKey;

    /**
     * Both modes stay null until the camera reports them, so switchCameraMode will write any
     * target mode before then.
     */
    private SettingsDefinitions.CameraMode curCameraMode;
    private SettingsDefinitions.FlatCameraMode flatCameraMode;

    private ControlGimbalBehavior gimbalBehavior;

    private PictureVideoSwitchAppearance widgetAppearances;
    //endregion

    //region constructor
    public PictureVideoSwitch(Context context) {
        // Each shorter constructor passes null attributes and a zero style to the three-argument
        // constructor.
        this(context, null, 0);
    }

    public PictureVideoSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureVideoSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
    //endregion

    //region private
    private void onCameraModeChange(boolean isPictureMode) {
        // For example, SHOOT_PHOTO arriving while the switch is checked unchecks it, sets the
        // photo icon to full opacity and dims the video icon to half.
        switchButton.setEnabled(true);
        if (isPictureMode) {
            if (switchButton.isChecked()) {
                switchButton.setChecked(false);
            }
            videoIcon.setAlpha(0.5f);
            photoIcon.setAlpha(1.0f);
        } else {
            if (!switchButton.isChecked()) {
                switchButton.setChecked(true);
            }
            videoIcon.setAlpha(1.0f);
            photoIcon.setAlpha(0.5f);
        }
    }

    private void sendDualCameraSyncModeEvent(boolean isVideoMode) {
        // Posts only when both gimbals move together and this widget is visible; keyIndex lets
        // receivers ignore their own post.
        if (gimbalBehavior == ControlGimbalBehavior.BOTH_MOVE && isShown()) {
            UXSDKEventBus.getInstance().post(new Events.DualCameraSyncModeEvent(keyIndex, isVideoMode));
        }
    }

    private void switchCameraMode(boolean isChecked) {
        // The flat mode key is used only after the camera reports support for it; otherwise the
        // classic CAMERA mode key is written.
        if (isFlatCameraModeSupported) {
            final SettingsDefinitions.FlatCameraMode newMode =
                    isChecked ? SettingsDefinitions.FlatCameraMode.VIDEO_NORMAL : SettingsDefinitions.FlatCameraMode.PHOTO_SINGLE;

            // Skipping a mode the camera already has avoids a redundant write, for example when a
            // sync event asks for the current mode.
            if (flatCameraMode == newMode) {
                return;
            }

            // Success needs no handling because the new mode comes back through the flat mode key
            // and redraws the switch in updateWidget.
            setValueByKey(flatCameraModeKey, newMode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // if fail to set mode
                            if (flatCameraMode != newMode) { // mode was not updated
                                if (isRecording) {
                                    switchButton.setEnabled(true);
                                }
                                switchButton.setChecked(!isChecked);
                            }

                        }
                    });

        } else {
            final SettingsDefinitions.CameraMode newMode =
                    isChecked ? SettingsDefinitions.CameraMode.RECORD_VIDEO : SettingsDefinitions.CameraMode.SHOOT_PHOTO;

            // Same early return and rollback as the flat branch, using RECORD_VIDEO or SHOOT_PHOTO
            // and curCameraMode.
            if (curCameraMode == newMode) {
                return;
            }
            setValueByKey(cameraModeKey, newMode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // if fail to set mode
                            if (curCameraMode != newMode) { // mode was not updated
                                // The switch is re-enabled here only when recording is in
                                // progress.
                                if (isRecording) {
                                    switchButton.setEnabled(true);
                                }
                                switchButton.setChecked(!isChecked);
                            }

                        }
                    });
        }

    }

    private void updateEnable() {
        // The switch is enabled only when all four busy flags are false; for example, isRecording
        // true gives a CameraBusyEvent(true), a disabled switch and half opacity.
        boolean enable = !isRecording && !isShooting && !isShootingIntervalPhoto && !isShootingBurstPhoto;
        UXSDKEventBus.getInstance().post(new Events.CameraBusyEvent(!enable));

        switchButton.setEnabled(enable);
        switchButton.setClickable(enable);
        switchButton.setAlpha(enable ? 1.0f : 0.5f);
        // The widget root is made unclickable as well, because onClick forwards root clicks to the
        // switch.
        setClickable(enable);
    }

    //endregion

    //region life-cycle
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created on first request and reused after that.
        if (widgetAppearances == null) {
            widgetAppearances = new PictureVideoSwitchAppearance();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        cameraModeKey = CameraKey.create(CameraKey.MODE, keyIndex);
        gimbalBehaviorKey = FlightControllerKey.create(FlightControllerKey.CONTROL_GIMBAL_BEHAVIOR);
        isRecordingKey = CameraKey.create(CameraKey.IS_RECORDING, keyIndex);
        isShootingKey = CameraKey.create(CameraKey.IS_SHOOTING_PHOTO, keyIndex);
        isShootingIntervalPhotoKey = CameraKey.create(CameraKey.IS_SHOOTING_INTERVAL_PHOTO, keyIndex);
        isShootingBurstPhotoKey = CameraKey.create(CameraKey.IS_SHOOTING_BURST_PHOTO, keyIndex);

        isFlatCameraModeSupportedKey = CameraKey.create(CameraKey.IS_FLAT_CAMERA_MODE_SUPPORTED, keyIndex);
        flatCameraModeKey = CameraKey.create(CameraKey.FLAT_CAMERA_MODE, keyIndex);

        // These keys are registered as dependencies of the widget, so their values reach
        // transformValue and updateWidget.
        addDependentKey(isRecordingKey);
        addDependentKey(cameraModeKey);
        addDependentKey(gimbalBehaviorKey);
        addDependentKey(isShootingKey);
        addDependentKey(isShootingIntervalPhotoKey);
        addDependentKey(isShootingBurstPhotoKey);

        addDependentKey(isFlatCameraModeSupportedKey);
        addDependentKey(flatCameraModeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        photoIcon = (ImageView) findViewById(R.id.imageview_picture_icon);
        videoIcon = (ImageView) findViewById(R.id.imageview_video_icon);
        // Both icons start dimmed until a camera mode is known.
        videoIcon.setAlpha(0.5f);
        photoIcon.setAlpha(0.5f);
        switchButton.setOnCheckedListener(this);
        setOnClickListener(this);

        // The layout editor has no SDK, so event subscriptions are skipped there.
        if (isInEditMode()) {
            // no event subscription in the layout editor
            return;
        }
        // The subscription is added to the base class's subscription collection so it is released
        // along with the widget's other subscriptions.
        subscription.add(UXSDKEventBus.getInstance().register(Events.DualCameraSyncModeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.DualCameraSyncModeEvent>() {
                    @Override
                    public void call(Events.DualCameraSyncModeEvent event) {
                        // Only events from a widget with a different keyIndex are applied.
                        // switchCameraMode does not post again, so two widgets do not echo events
                        // back and forth.
                        if (event.getIndex() != keyIndex) {
                            switchCameraMode(event.isVideoMode());
                        }
                    }
                }));
    }

    //endregion

    //region callback
    @Override
    public void onCheckedChanged(boolean isChecked) {
        // The mode is written first, and then the choice is broadcast for the paired camera.
        switchCameraMode(isChecked);
        sendDualCameraSyncModeEvent(isChecked);
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the widget toggles the switch; the null check covers clicks before
        // initView binds the view.
        if (switchButton != null) {
            switchButton.onClick(v);
        }
    }

    //endregion

    //region data

    @Override
    public void transformValue(Object obj, DJIKey djiKey) {
        // Each key only stores its value here; the casts assume the value type that matches each
        // key.
        if (djiKey.equals(cameraModeKey)) {
            curCameraMode = (SettingsDefinitions.CameraMode) obj;
        } else if (djiKey.equals(gimbalBehaviorKey)) {
            gimbalBehavior = (ControlGimbalBehavior) obj;
        } else if (djiKey.equals(isRecordingKey)) {
            isRecording = (Boolean) obj;
        } else if (djiKey.equals(isShootingKey)) {
            isShooting = (Boolean) obj;
        } else if (djiKey.equals(isShootingIntervalPhotoKey)) {
            isShootingIntervalPhoto = (Boolean) obj;
        } else if (djiKey.equals(isShootingBurstPhotoKey)) {
            isShootingBurstPhoto = (Boolean) obj;
        } else if (djiKey.equals(isFlatCameraModeSupportedKey)) {
            isFlatCameraModeSupported = (Boolean) obj;
        } else if (djiKey.equals(flatCameraModeKey)) {
            flatCameraMode = (SettingsDefinitions.FlatCameraMode) obj;
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(cameraModeKey)) {
            // A null camera mode counts as video, so the switch shows the checked position.
            onCameraModeChange(curCameraMode != null && curCameraMode == SettingsDefinitions.CameraMode.SHOOT_PHOTO);
        } else if (djiKey.equals(flatCameraModeKey)) {
            // CameraUtil.isPictureMode decides which flat camera modes count as photo.
            onCameraModeChange(CameraUtil.isPictureMode(flatCameraMode));
        } else if (djiKey.equals(gimbalBehaviorKey)) {
            // When the gimbals start moving together, the current classic mode is broadcast so the
            // paired widget can match it.
            if (gimbalBehavior == ControlGimbalBehavior.BOTH_MOVE && isShown()) {
                sendDualCameraSyncModeEvent(curCameraMode == SettingsDefinitions.CameraMode.RECORD_VIDEO);
            }
        } else if (djiKey.equals(isRecordingKey) || djiKey.equals(isShootingKey) || djiKey.equals(isShootingIntervalPhotoKey)
                || djiKey.equals(isShootingBurstPhotoKey)) {
            // A change in any busy flag recomputes the enabled state from all four flags.
            updateEnable();
        }
    }

    //endregion
}
