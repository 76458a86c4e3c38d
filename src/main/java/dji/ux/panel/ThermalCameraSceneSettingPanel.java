/*
 * A slide-in panel of five seek bars that shows and edits a thermal camera's DDE, ACE, SSO,
 * contrast and brightness, and enables or disables them by thermal scene. initKey builds one
 * camera key per setting for the current key index and registers each as a dependent key. Values
 * arriving for those keys are cached by transformValue and moved onto the matching bar by
 * updateWidget. Releasing a bar converts its progress back to the camera's range and writes it
 * through KeyManager, rolling the bar back if the write fails. Show and hide requests come from
 * the UX SDK event bus, and the hiding flag keeps overlapping show and hide animations consistent.
 */
package dji.ux.panel;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.widget.appearance.ThermalCameraSceneSettingPanelAppearances;
import dji.ux.internal.Events;
import dji.ux.internal.SeekBar;
import dji.ux.model.base.BaseWidgetAppearances;

public class ThermalCameraSceneSettingPanel extends FrameLayoutWidget {

    private static final String TAG = "ThermalCameraSceneSettingPanel";

    private BaseWidgetAppearances widgetAppearances;
    private SeekBar ddeSeekbar;
    private SeekBar aceSeekbar;
    private SeekBar ssoSeekbar;
    private SeekBar contrastSeekbar;
    private SeekBar brightnessSeekbar;

    private TextView ddeValueTv;
    private TextView aceValueTv;
    private TextView ssoValueTv;
    private TextView contrastValueTv;
    private TextView brightnessValueTv;

    /**
     * One key per setting, built for the current keyIndex in initKey; updateWidget and the
     * listener compare incoming keys against these to pick the bar.
     */
    protected DJIKey ddeKey;
    protected DJIKey aceKey;
    protected DJIKey ssoKey;
    protected DJIKey contrastKey;
    protected DJIKey brightnessKey;
    protected DJIKey sceneKey;
    /**
     * Last values received per key, kept in the camera's own range before any seek-bar offset is
     * added; they are null until transformValue stores one.
     */
    protected Integer ddeValue;
    protected Integer aceValue;
    protected Integer ssoValue;
    protected Integer contrastValue;
    protected Integer brightnessValue;
    protected SettingsDefinitions.ThermalScene scene;
    /**
     * Set when a hide animation starts and cleared when a show starts; the hide's end listener and
     * the event handler both read it.
     */
    private boolean hiding;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ThermalCameraSceneSettingPanel(Context context) {
        this(context, null, 0);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public ThermalCameraSceneSettingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 默认样式属性
     */
    public ThermalCameraSceneSettingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Slides the panel right by half its width while fading it out over 300 ms, then makes it
     * INVISIBLE only if no show has started meanwhile.
     */
    protected void animateHide() {
        hiding = true;
        this.animate()
                .translationX(this.getWidth() / 2)
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE, unlike GONE, keeps the view laid out, so getWidth() still
                        // gives the slide distance on the next show. A show that cancels this
                        // hide has cleared hiding first, so the panel stays visible.
                        if (hiding) {
                            ThermalCameraSceneSettingPanel.this.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    protected void animateShow() {
        // Clearing the flag first stops a hide animation that is still running from turning the
        // panel invisible when it ends.
        hiding = false;
        // Starts from the hidden pose, half the width to the right and fully transparent, so the
        // panel appears to slide back in; VISIBLE must be set before animating or nothing would be
        // drawn.
        this.setTranslationX(this.getWidth() / 2);
        this.setAlpha(0f);

        this.setVisibility(View.VISIBLE);
        this.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Pins the final alpha and translation in the end callback so the panel
                        // rests exactly at its shown position.
                        ThermalCameraSceneSettingPanel.this.setAlpha(1f);
                        ThermalCameraSceneSettingPanel.this.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Appearances are created lazily on first request and the same instance is returned
        // afterwards.
        if (widgetAppearances == null) {
            widgetAppearances = new ThermalCameraSceneSettingPanelAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        // Keys depend on keyIndex, so each key is created for whichever camera index is current
        // when this runs.
        DJILog.d(TAG, "initKey " + keyIndex);
        ddeKey = CameraKey.create(CameraKey.THERMAL_DDE, keyIndex);
        aceKey = CameraKey.create(CameraKey.THERMAL_ACE, keyIndex);
        ssoKey = CameraKey.create(CameraKey.THERMAL_SSO, keyIndex);
        contrastKey = CameraKey.create(CameraKey.THERMAL_CONTRAST, keyIndex);
        brightnessKey = CameraKey.create(CameraKey.THERMAL_BRIGHTNESS, keyIndex);
        sceneKey = CameraKey.create(CameraKey.THERMAL_SCENE, keyIndex);

        addDependentKey(ddeKey);
        addDependentKey(aceKey);
        addDependentKey(ssoKey);
        addDependentKey(contrastKey);
        addDependentKey(brightnessKey);
        addDependentKey(sceneKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        ddeSeekbar = findViewById(R.id.widget_thermal_camera_scene_dde);
        ddeValueTv = findViewById(R.id.textview_dde_value);

        aceSeekbar = findViewById(R.id.widget_thermal_camera_scene_ace);
        aceValueTv = findViewById(R.id.textview_ace_value);

        ssoSeekbar = findViewById(R.id.widget_thermal_camera_scene_sso);
        ssoValueTv = findViewById(R.id.textview_sso_value);

        contrastSeekbar = findViewById(R.id.widget_thermal_camera_scene_contrast);
        contrastValueTv = findViewById(R.id.textview_contrast_value);

        brightnessSeekbar = findViewById(R.id.widget_thermal_camera_scene_brightness);
        brightnessValueTv = findViewById(R.id.textview_brightness_value);

        //region DDE
        ddeSeekbar.setMax(120);
        // DDE progress 0..120 stands for camera values -20..100, with progress = value + 20; a
        // camera value of 30 sits at progress 50.
        ddeSeekbar.setProgress(0);
        ddeSeekbar.setText("");
        ddeSeekbar.enable(true);
        ddeSeekbar.setOnSeekBarChangeListener(new OnSeekbarListener(ddeSeekbar));
        ddeSeekbar.setMinusVisibility(false);
        ddeSeekbar.setPlusVisibility(false);
        ddeSeekbar.setMinValueVisibility(true);
        ddeSeekbar.setMaxValueVisibility(true);
        ddeSeekbar.setLeftBoundaryText("-20");
        ddeSeekbar.setRightBoundaryText("100");
        // The label starts from the raw progress; later updates come from the listener, which
        // subtracts the offset.
        ddeValueTv.setText("" + ddeSeekbar.getProgress());
        //endregion

        //region ACE
        aceSeekbar.setMax(16);
        // ACE progress 0..16 stands for camera values -8..8, with progress = value + 8; a camera
        // value of -3 sits at progress 5.
        aceSeekbar.setProgress(0);
        aceSeekbar.setText("");
        aceSeekbar.enable(true);
        aceSeekbar.setOnSeekBarChangeListener(new OnSeekbarListener(aceSeekbar));
        aceSeekbar.setMinusVisibility(false);
        aceSeekbar.setPlusVisibility(false);
        aceSeekbar.setMinValueVisibility(true);
        aceSeekbar.setMaxValueVisibility(true);
        aceSeekbar.setLeftBoundaryText("-8");
        aceSeekbar.setRightBoundaryText("8");
        aceValueTv.setText("" + aceSeekbar.getProgress());
        //endregion

        //region SSO
        ssoSeekbar.setMax(100);
        // SSO progress maps directly to the camera value, 0..100, with no offset.
        ssoSeekbar.setText("");
        ssoSeekbar.setProgress(0);
        ssoSeekbar.enable(true);
        ssoSeekbar.setOnSeekBarChangeListener(new OnSeekbarListener(ssoSeekbar));
        ssoSeekbar.setMinusVisibility(false);
        ssoSeekbar.setPlusVisibility(false);
        ssoSeekbar.setMinValueVisibility(true);
        ssoSeekbar.setMaxValueVisibility(true);
        ssoSeekbar.setLeftBoundaryText("0");
        ssoSeekbar.setRightBoundaryText("100");
        ssoValueTv.setText("" + ssoSeekbar.getProgress());
        //endregion

        //region Contrast
        contrastSeekbar.setMax(255);
        // Contrast progress maps directly to the camera value, 0..255.
        contrastSeekbar.setText("");
        contrastSeekbar.enable(true);
        contrastSeekbar.setProgress(0);
        contrastSeekbar.setOnSeekBarChangeListener(new OnSeekbarListener(contrastSeekbar));
        contrastSeekbar.setMinusVisibility(false);
        contrastSeekbar.setPlusVisibility(false);
        contrastSeekbar.setMinValueVisibility(true);
        contrastSeekbar.setMaxValueVisibility(true);
        contrastSeekbar.setLeftBoundaryText("0");
        contrastSeekbar.setRightBoundaryText("255");
        contrastValueTv.setText("" + contrastSeekbar.getProgress());
        //endregion

        //region Brightness
        brightnessSeekbar.setMax(16383);
        // Brightness progress maps directly to the camera value, 0..16383.
        brightnessSeekbar.setText("");
        brightnessSeekbar.enable(true);
        brightnessSeekbar.setProgress(0);
        brightnessSeekbar.setOnSeekBarChangeListener(new OnSeekbarListener(brightnessSeekbar));
        brightnessSeekbar.setMinusVisibility(false);
        brightnessSeekbar.setPlusVisibility(false);
        brightnessSeekbar.setMinValueVisibility(true);
        brightnessSeekbar.setMaxValueVisibility(true);
        brightnessSeekbar.setLeftBoundaryText("0");
        brightnessSeekbar.setRightBoundaryText("16383");
        brightnessValueTv.setText("" + brightnessSeekbar.getProgress());
        //endregion
    }

    @Override
    @SuppressWarnings("CheckResult")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In a layout editor preview there is no event bus to listen to, so registration is
        // skipped.
        if (isInEditMode()) {
            return;
        }

        // Bus events are handled on the Android main thread because the handler changes views and
        // starts animations.
        subscription.add(UXSDKEventBus.getInstance().register(Events.ThermalCameraSceneSettingPanelEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.ThermalCameraSceneSettingPanelEvent>() {
                    @Override
                    public void call(Events.ThermalCameraSceneSettingPanelEvent event) {
                        if (event.isShouldShow()) {
                            // The key index is taken from the event before any animation, so the
                            // panel follows the camera the event names.
                            setKeyIndex(event.getKeyIndex());
                            // Animates in only when the panel is not already shown or is halfway
                            // through hiding; a repeated show event does not restart the
                            // animation.
                            if (getVisibility() != View.VISIBLE || hiding) {
                                animateShow();
                            }
                        } else {
                            // On a hide request destroy() runs first, and the hide animation is
                            // skipped if the panel is already INVISIBLE.
                            destroy();
                            if (getVisibility() != View.INVISIBLE) {
                                animateHide();
                            }
                        }
                    }
                }));
    }

    @Override
    public void transformValue(Object object, DJIKey djiKey) {
        // A null key or value is ignored; otherwise the value is cast by key to Integer or
        // ThermalScene, so a value of another type would throw ClassCastException.
        if (djiKey == null || object == null) {
            return;
        }
        DJILog.d(TAG, "transformValue " + object + " key " + djiKey.toString());
        if (djiKey.equals(ddeKey)) {
            ddeValue = (Integer) object;
        } else if (djiKey.equals(aceKey)) {
            aceValue = (Integer) object;
        } else if (djiKey.equals(ssoKey)) {
            ssoValue = (Integer) object;
        } else if (djiKey.equals(contrastKey)) {
            contrastValue = (Integer) object;
        } else if (djiKey.equals(brightnessKey)) {
            brightnessValue = (Integer) object;
        } else if (djiKey.equals(sceneKey)) {
            scene = (SettingsDefinitions.ThermalScene) object;
        }
    }

    /**
     * Sends a value already in the camera's range; success only logs, leaving the bar where the
     * user put it, while failure calls restorePreviousProgress on the bar that started the write.
     * If KeyManager.getInstance() returns null, nothing is sent and the bar keeps its new
     * position.
     */
    protected void updateValueToCamera(final SeekBar seekBar, final DJIKey key, final int value) {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager != null) {
            keyManager.setValue(key, value, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, "set " + key.toString() + " value " + value + " successful");
                }

                @Override
                public void onFailure(DJIError error) {
                    DJILog.e(TAG,
                            "set " + key.toString() + " value " + value + " failed " + error.getDescription());
                    seekBar.restorePreviousProgress();
                }
            });
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey == null) {
            return;
        }
        // Turns the cached camera value into bar progress by adding the offset; a DDE value of -20
        // moves the bar to 0 and 100 moves it to 120.
        if (djiKey.equals(ddeKey)) {
            ddeSeekbar.setProgress(ddeValue + 20);
        } else if (djiKey.equals(aceKey)) {
            // An ACE value of 8 becomes progress 16, the right end of the bar.
            aceSeekbar.setProgress(aceValue + 8);
        } else if (djiKey.equals(ssoKey)) {
            ssoSeekbar.setProgress(ssoValue);
        } else if (djiKey.equals(contrastKey)) {
            contrastSeekbar.setProgress(contrastValue);
        } else if (djiKey.equals(brightnessKey)) {
            brightnessSeekbar.setProgress(brightnessValue);
        } else if (djiKey.equals(sceneKey)) {
            // Every bar is re-enabled first so that a bar disabled by an earlier scene comes back
            // when the scene changes.
            ddeSeekbar.enable(true);
            aceSeekbar.enable(true);
            ssoSeekbar.enable(true);
            contrastSeekbar.enable(true);
            brightnessSeekbar.enable(true);

            // MANUAL disables ACE and SSO; PROFILE_1, PROFILE_2 and PROFILE_3 disable contrast and
            // brightness; any other scene leaves all five bars enabled.
            if (scene == SettingsDefinitions.ThermalScene.MANUAL) {
                aceSeekbar.enable(false);
                ssoSeekbar.enable(false);
            } else if (scene == SettingsDefinitions.ThermalScene.PROFILE_1
                    || scene == SettingsDefinitions.ThermalScene.PROFILE_2
                    || scene == SettingsDefinitions.ThermalScene.PROFILE_3) {
                contrastSeekbar.enable(false);
                brightnessSeekbar.enable(false);
            }
        }
    }

    /**
     * One listener instance is made for each bar; it finds its bar by comparing the stored
     * reference with the panel's fields rather than using the callback's seekBar parameter.
     */
    private class OnSeekbarListener implements SeekBar.OnSeekBarChangeListener {
        private SeekBar seekbar;

        OnSeekbarListener(SeekBar seekbar) {
            this.seekbar = seekbar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress) {

            // Labels follow the thumb while dragging and show the camera-range value; DDE progress
            // 50 shows as "30" and ACE progress 0 as "-8".
            if (seekbar == ddeSeekbar) {
                ddeValueTv.setText("" + (progress - 20));
            } else if (seekbar == aceSeekbar) {
                aceValueTv.setText("" + (progress - 8));
            } else if (seekbar == ssoSeekbar) {
                ssoValueTv.setText("" + progress);
            } else if (seekbar == contrastSeekbar) {
                contrastValueTv.setText("" + progress);
            } else if (seekbar == brightnessSeekbar) {
                brightnessValueTv.setText("" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar, int progress) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, int progress) {
            // Writes only when the touch ends, so one drag sends a single set; the offsets
            // subtracted here undo those added in updateWidget, so ACE progress 5 writes -3.
            if (seekbar == ddeSeekbar) {
                updateValueToCamera(seekbar, ddeKey, progress - 20);
            } else if (seekbar == aceSeekbar) {
                updateValueToCamera(seekbar, aceKey, progress - 8);
            } else if (seekbar == ssoSeekbar) {
                updateValueToCamera(seekbar, ssoKey, progress);
            } else if (seekbar == contrastSeekbar) {
                updateValueToCamera(seekbar, contrastKey, progress);
            } else if (seekbar == brightnessSeekbar) {
                updateValueToCamera(seekbar, brightnessKey, progress);
            }
        }

        /**
         * The plus and minus buttons are hidden in initView, and these handlers do nothing.
         */
        @Override
        public void onMinusClicked(SeekBar seekBar) {

        }

        @Override
        public void onPlusClicked(SeekBar seekBar) {

        }
    }
}
