/*
 * Lets the user choose whether the thermal camera's isotherm values are given as a percentage or
 * in Celsius. Only one camera key is registered. transformValue caches the reported unit, and
 * updateWidget selects the list position equal to that unit's numeric value. A click maps the list
 * position to a unit and sends it, and the selection follows only through the camera's next
 * report.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.ListWidget;
import dji.ux.model.ListItem;

public class ThermalIsothermUnitsListWidget extends ListWidget {

    private static final String TAG = "ThermalIsothermUnitsListWidget";

    private DJIKey unitKey;
    private int[] unitRange;
    private SettingsDefinitions.ThermalIsothermUnit unitValue;

    public ThermalIsothermUnitsListWidget(Context context) {
        this(context, null);
    }

    public ThermalIsothermUnitsListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalIsothermUnitsListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        DJILog.d(TAG, "initKey", new Object[0]);

        unitKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_UNIT, keyIndex);
        addDependentKey(unitKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Names and values are parallel arrays, so list position i pairs name i with value i.
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_isotherm_units_name_array);
        unitRange = getResources().getIntArray(R.array.thermal_camera_isotherm_units_value_array);

        initAdapter(unitRange);
    }

    @Override
    public void transformValue(Object obj, DJIKey key) {

        // Ignores null values and null keys so that the cached unit is only replaced by a real
        // report.
        if (null != obj && null != key && key.equals(unitKey)) {

            unitValue = (SettingsDefinitions.ThermalIsothermUnit) obj;
            DJILog.d(TAG, "unit " + unitValue, new Object[0]);
        }
    }

    @Override
    public void updateSelectedItem(ListItem item, View view) {
        KeyManager keyManager = KeyManager.getInstance();
        if (null == keyManager) {
            return;
        }

        int selected = adapter.getItemIndex(item);
        // Position 0 sends PERCENTAGE and position 1 sends CELSIUS; any other position sends
        // UNKNOWN.
        SettingsDefinitions.ThermalIsothermUnit value = SettingsDefinitions.ThermalIsothermUnit.UNKNOWN;
        if (0 == selected) {
            value = SettingsDefinitions.ThermalIsothermUnit.PERCENTAGE;
        } else if (1 == selected) {
            value = SettingsDefinitions.ThermalIsothermUnit.CELSIUS;
        }

        DJILog.d(TAG, "set value " + value, new Object[0]);

        // Both callbacks only log; nothing local changes until the unit key reports back.
        keyManager.setValue(unitKey, value, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "set unit successful", new Object[0]);
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "set unit failed " + djiError.getDescription(), new Object[0]);
            }
        });
    }

    @Override
    public void updateTitle(TextView textView) {

        super.updateTitle(textView);

        if (null != textView) {
            textView.setText(R.string.thermal_camera_isotherm_unit);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {

        super.updateWidget(key);

        if (key.equals(unitKey)) {
            // Uses the unit's numeric value directly as the list position, so the order of the
            // resource arrays must follow those values, e.g. value 0 selects the first item.
            adapter.setSelectedPosition(unitValue.value());

        }
    }
}
