/*
 * Presents the thermal camera's gain modes as a selectable list, sends the chosen mode to the
 * camera, and shows each mode's temperature range in the user's temperature unit. initKey
 * registers a gain-mode key and a profile key. transformValue caches each reported value, either
 * as a list position or as the profile, and updateWidget applies the cache: a gain-mode report
 * moves the selection, while a profile report picks the high range by sensor resolution and
 * rebuilds the titles. An event-bus subscription also rebuilds the titles whenever the temperature
 * unit setting changes, and it is dropped on detach.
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
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.ListWidget;
import dji.ux.model.ListItem;
import dji.ux.internal.Events;
import dji.ux.utils.DJIUnitUtil;
import dji.ux.utils.UXSDKSharedPreferences;

public class ThermalGainModeListWidget extends ListWidget {

    private static final String TAG = "ThermalCameraListWidget";

    protected DJIKey gainModeKey;
    protected DJIKey profileKey;

    /**
     * Celsius bounds for the list item at position 1, converted when shown, e.g. a Celsius setting
     * gives the name followed by " (-40~550℃)".
     */
    protected int[] lowRange = {-40, 550};
    /**
     * Default Celsius bounds for position 2; updateWidget replaces them once a profile is
     * reported.
     */
    protected int[] highRange = {-25, 135};

    private int[] gainModeRange;
    protected SettingsDefinitions.ThermalProfile thermalProfile;
    private Subscription subscription;

    public ThermalGainModeListWidget(Context context) {
        this(context, null);
    }

    public ThermalGainModeListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalGainModeListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The converted value is cast to int, so any fractional part from Fahrenheit or Kelvin
     * conversion is dropped.
     */
    private int celsiusToOther (int v) {

        // Temperature unit 0 is Fahrenheit, 2 is Kelvin, anything else stays Celsius
        switch (UXSDKSharedPreferences.getTemperatureUnit(getContext())) {
            case 0: {
                return (int) DJIUnitUtil.celsiusToFahrenheit(v);
            }

            case 2: {
                return (int) DJIUnitUtil.celsiusToKelvin(v);
            }

            default: {
                return v;
            }
        }
    }

    /**
     * Switches on the same unit codes as celsiusToOther, so the suffix always matches the
     * converted numbers.
     */
    protected String getUnitStr() {
        switch (UXSDKSharedPreferences.getTemperatureUnit(getContext())) {
            case 0: {
                return "°F";
            }

            case 2: {
                return "K";
            }

            default: {
                return "℃";
            }
        }
    }

    @Override
    public void initKey() {
        // Runs before the keys below are built, since both read keyIndex.
        useThermalKeyIndex();

        gainModeKey = CameraKey.create(CameraKey.THERMAL_GAIN_MODE, keyIndex);
        profileKey = CameraKey.create(CameraKey.THERMAL_PROFILE, keyIndex);

        addDependentKey(gainModeKey);
        addDependentKey(profileKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Names and values are parallel arrays: list position i shows name i and stands for
        // gain-mode value i, which updateSelectedItem relies on.
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_gain_mode_name_array);
        gainModeRange = getResources().getIntArray(R.array.thermal_camera_gain_mode_value_array);

        initAdapter(gainModeRange);

        // A unit change only rebuilds the titles; the ranges themselves stay in Celsius and are
        // converted again on each rebuild.
        subscription = UXSDKEventBus.getInstance().register(Events.TemperatureUnitChangedEvent.class).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events.TemperatureUnitChangedEvent>() {
            @Override
            public void call(Events.TemperatureUnitChangedEvent temperatureUnitChangedEvent) {
                updateItems();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {

        // Ends the unit-change subscription so a detached view no longer receives title rebuilds.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows the first item as selected until a gain-mode report moves the selection.
        adapter.setSelectedPosition(0);
    }

    @Override
    public void transformValue(Object obj, DJIKey key) {
        if (null != obj && key.equals(gainModeKey)) {
            // Stores a list position rather than the enum; updateWidget hands it to the adapter.
            currentPosition = adapter.findIndexByValue(((SettingsDefinitions.ThermalGainMode) obj).value());
        } else if (null != obj && key.equals(profileKey)) {
            thermalProfile = (SettingsDefinitions.ThermalProfile) obj;
        }
    }

    protected void updateItems() {
        // Only positions 1 and 2 get a range suffix; position 0 keeps its plain name. For example,
        // a high range of {-25, 100} in Celsius gives "name (-25~100℃)".
        adapter.getListItem(1).setTitle(itemNameArray[1] + " (" + celsiusToOther(lowRange[0]) + "~" + celsiusToOther(lowRange[1]) + getUnitStr() + ")");
        adapter.getListItem(2).setTitle(itemNameArray[2] + " (" + celsiusToOther(highRange[0]) + "~" + celsiusToOther(highRange[1]) + getUnitStr() + ")");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSelectedItem(ListItem item, View view) {
        // Without a KeyManager a click is not sent to the camera.
        if (null == KeyManager.getInstance()) {
            return;
        }

        int index = adapter.getItemIndex(item);

        if (null != gainModeRange) {
            // Maps the clicked position back to a gain mode through the value array. The callbacks
            // only log, so the shown selection changes only when the camera reports the new mode.
            final SettingsDefinitions.ThermalGainMode value = SettingsDefinitions.ThermalGainMode.find(gainModeRange[index]);
            KeyManager.getInstance().setValue(gainModeKey, value, new SetCallback() {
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
    public void updateTitle(TextView textView) {
        if (null != textView) {
            textView.setText(R.string.thermal_camera_gain_mode);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {

        if (key.equals(gainModeKey)) {
            adapter.setSelectedPosition(currentPosition);
        } else if (key.equals(profileKey)) {
            // A 640x512 profile keeps the -25..135 high range; any other resolution narrows it to
            // -25..100 before the titles are rebuilt.
            if (thermalProfile.getResolution() == SettingsDefinitions.ThermalResolution.RESOLUTION_640x512) {
                highRange = new int[]{-25, 135};
            } else {
                highRange = new int[]{-25, 100};
            }

            updateItems();
        }
    }
}
