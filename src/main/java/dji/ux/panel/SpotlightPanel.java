/*
 * Controls a spotlight accessory: an on/off switch and a brightness seek bar that send values
 * through KeyManager, plus read-only brightness and temperature texts. Four spotlight keys are
 * registered in initKey. transformValue caches each value, and updateWidget renders from that
 * cache. Writes are fire-and-forget: their callbacks only log, apart from enabling the seek bar
 * after a successful enable call, so the UI follows the values the spotlight reports back. The
 * isSeekbarTracking flag stops reported brightness from moving the thumb while the user is
 * dragging it. Panel-control events on the UI event bus toggle visibility.
 */
package dji.ux.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.keysdk.AccessoryAggregationKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.widget.appearance.SpotlightPanelAppearances;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * SpotlightPanel is a compound widget that allows enabling the spotlight and setting its brightness.
 * <p>
 * This widget needs to be connected to the spotlight.
 */
public class SpotlightPanel extends FrameLayoutWidget implements SwitchButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    //region Fields
    private static final String TAG = "SpotlightPanel";

    /**
     * The seek bar runs from 0 to 100, but progress below 1 is pushed back to 1, so brightness is
     * never sent as 0.
     */
    private static final int MAX_SEEKBAR_BRIGHTNESS_VALUE = 100;
    private static final int MIN_BRIGHTNESS_VALUE = 1;

    private SwitchButton spotlightSwitch;
    private SeekBar brightnessSeekbar;
    private TextView brightnessValue;
    private TextView temperatureValue;

    private DJIKey spotlightEnabledKey;
    private DJIKey spotlightConnectedKey;
    private DJIKey spotlightPowerPercentageKey;
    private DJIKey spotlightTemperatureKey;

    /**
     * True between the start and end of a touch drag; updateBrightnessUI leaves the thumb and text
     * alone while it is set.
     */
    private boolean isSeekbarTracking;
    private boolean spotlightEnabled;
    private boolean spotlightConnected;

    private float spotlightTemperature;
    private int spotlightPowerPercentage;

    private BaseWidgetAppearances widgetAppearances;
    private CompositeSubscription subscription;
    //endregion

    public SpotlightPanel(Context context) {
        this(context, null, 0);
    }

    public SpotlightPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotlightPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always replaces the field with a fresh CompositeSubscription; callers check first whether a
     * live one already exists.
     */
    private void addSubscription() {
        subscription = new CompositeSubscription();
        subscription.add(UXSDKEventBus.getInstance()
                .register(Events.SpotlightPanelControlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.SpotlightPanelControlEvent>() {
                    @Override
                    public void call(Events.SpotlightPanelControlEvent panelControlEvent) {
                        SpotlightPanel.this.setVisibility(SpotlightPanel.this.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }));
    }

    /**
     * Does nothing when KeyManager is unavailable. Success and failure are only logged; the
     * displayed value changes when the spotlight reports back through the brightness key.
     */
    private void setBrightness(int value) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        KeyManager.getInstance().setValue(spotlightPowerPercentageKey, value, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "Set value of spotlight brightness successful", new Object[0]);
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.d(TAG, "Set value of spotlight brightness failed: " + djiError.getDescription(), new Object[0]);
            }
        });
    }

    private void setSpotlightEnabled(boolean enabled) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        KeyManager.getInstance().setValue(spotlightEnabledKey, enabled, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "Set value of spotlight enabled successful", new Object[0]);
                // On success the seek bar is enabled; the next update of the enabled key sets it
                // again from the reported value.
                brightnessSeekbar.setEnabled(true);
            }

            @Override
            public void onFailure(DJIError djiError) {
                // A failure is only logged, so the switch keeps the user's position until the
                // enabled key reports again.
                DJILog.d(TAG, "Set value of spotlight enabled failed: " + djiError.getDescription(), new Object[0]);
            }
        });
    }

    private void updateBrightnessUI() {
        // The bar is usable only when the spotlight is both connected and enabled.
        brightnessSeekbar.setEnabled(spotlightConnected && spotlightEnabled);

        if (!isSeekbarTracking) {
            // For example, a reported 40 moves the thumb to 40 and formats 40 into the brightness
            // string. This is skipped while the user is dragging.
            brightnessSeekbar.setProgress(spotlightPowerPercentage);
            brightnessValue.setText(getResources().getString(R.string.spotlight_brightness_value, spotlightPowerPercentage));
        }
    }

    //region LifeCycle
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new SpotlightPanelAppearances();
        }
        return widgetAppearances;
    }
    //endregion

    //region Data
    @Override
    public void initKey() {
        // Initialize spotlight keys
        spotlightConnectedKey = AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.CONNECTION);
        addDependentKey(spotlightConnectedKey);
        spotlightEnabledKey = AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.SPOTLIGHT_ENABLED);
        addDependentKey(spotlightEnabledKey);
        spotlightPowerPercentageKey = AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.SPOTLIGHT_BRIGHTNESS);
        addDependentKey(spotlightPowerPercentageKey);
        spotlightTemperatureKey = AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.SPOTLIGHT_TEMPERATURE);
        addDependentKey(spotlightTemperatureKey);
    }
    //endregion

    //region View
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        this.setBackgroundResource(R.drawable.radius_corner_bg);

        // Initialize spotlight UI
        spotlightSwitch = (SwitchButton) findViewById(R.id.spotlight_switch);
        spotlightSwitch.setOnCheckedListener(this);
        brightnessSeekbar = (SeekBar) findViewById(R.id.spotlight_brightness_seekbar);
        brightnessSeekbar.setOnSeekBarChangeListener(this);
        brightnessSeekbar.setMax(MAX_SEEKBAR_BRIGHTNESS_VALUE);
        // Starts at the minimum brightness until a reported value arrives.
        brightnessSeekbar.setProgress(MIN_BRIGHTNESS_VALUE);
        brightnessValue = (TextView) findViewById(R.id.spotlight_brightness_value);
        temperatureValue = (TextView) findViewById(R.id.spotlight_temperature_value);

        // Subscribes here at setup as well; onAttachedToWindow adds another only if this one is
        // gone or unsubscribed.
        addSubscription();
    }

    @Override
    protected void onAttachedToWindow() {
        if(isInEditMode()) return;
        if (subscription == null || subscription.isUnsubscribed()) {
            addSubscription();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Each switch change is sent, with no comparison against spotlightEnabled.
        setSpotlightEnabled(isChecked);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Clamps to the minimum: dragging to 0 sets the progress to 1. Any other value is written
        // back unchanged.
        if (progress < MIN_BRIGHTNESS_VALUE) {
            brightnessSeekbar.setProgress(MIN_BRIGHTNESS_VALUE);
        } else {
            brightnessSeekbar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekbarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before the value is sent, so the next reported brightness repaints
        // the bar. The value sent is the one where the drag ended.
        isSeekbarTracking = false;
        setBrightness(seekBar.getProgress());
    }
    //endregion

    //region Callback
    @Override
    public void transformValue(Object object, DJIKey key) {
        if (key.equals(spotlightConnectedKey)) {
            spotlightConnected = (boolean) object;
        } else if (key.equals(spotlightEnabledKey)) {
            spotlightEnabled = (boolean) object;
        } else if (key.equals(spotlightPowerPercentageKey)) {
            spotlightPowerPercentage = (int) object;
        } else if(key.equals(spotlightTemperatureKey)) {
            spotlightTemperature = (float)object;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(spotlightConnectedKey)) {
            // A disconnect hides the whole panel. Reconnecting does not show it again; only a
            // control event toggles it back.
            if (!spotlightConnected) {
                setVisibility(View.GONE);
            }
        } else if (key.equals(spotlightEnabledKey)) {
            spotlightSwitch.setChecked(spotlightEnabled);
            // Here the bar follows the enabled state alone. updateBrightnessUI also requires the
            // spotlight to be connected.
            brightnessSeekbar.setEnabled(spotlightEnabled);
        } else if (key.equals(spotlightPowerPercentageKey)) {
            updateBrightnessUI();
        } else if (key.equals(spotlightTemperatureKey)) {
            // The temperature float is formatted through the string resource.
            temperatureValue.setText(getResources().getString(R.string.spotlight_temperature_value, spotlightTemperature));
        }
    }
    //endregion
}
