/*
 * Builds one indexed key group per battery the product lists and sends every value change through
 * onValueChange. That method grows the model's battery list when needed, marks the battery as
 * present, stores the value and queues a battery broadcast on the shared worker. setUpKeyListeners
 * tears down the earlier groups first, so it can be called again when the battery count changes.
 * Set-up and tear-down are synchronized on the callback, and only the first battery's values go
 * out as telemetry.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.variables.Battery;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroupIndexed;

import dji.keysdk.BatteryKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Mirrors charge, voltage and temperature of each flight battery into the vehicle model and
 * broadcasts the changes. Set up again when the battery component changes, because the number of
 * batteries can change with it.
 */
public class MyBatteryUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroupIndexed.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            BatteryKey.CHARGE_REMAINING_IN_PERCENT,
            BatteryKey.VOLTAGE,
            BatteryKey.CURRENT,
            BatteryKey.TEMPERATURE
    };
    /**
     * These are in KEYS order: charge, voltage and current as Integer, and temperature as Float.
     * The casts in onValueChange rely on these types.
     */
    private static final Class<?>[] EXPECTED_TYPES = {
            Integer.class,
            Integer.class,
            Integer.class,
            Float.class
    };

    /**
     * Holds the groups of the current set-up, one per battery index. tearDownKeyListeners empties
     * it.
     */
    private final List<DjiSdkKeyGroupIndexed> batteryKeyGroups = new ArrayList<>();

    public MyBatteryUpdateCallback(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
    }

    @Override
    public synchronized void setUpKeyListeners() {
        // Removes the old groups first, so a repeated set-up does not keep a previous group on the
        // same index.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Without a key manager or a product nothing is watched, and the earlier groups stay
        // removed.
        if (keyManager == null || product == null) return;

        // One battery when the product does not list them.
        final int count = product.getBatteries() == null ? 1 : product.getBatteries().size();
        // The model's count is set before any value arrives. For example, two listed batteries
        // give count 2 even if neither has reported yet.
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel != null) {
            vehicleModel.batteries.setCount(count);
        }
        for (int i = 0; i < count; i++) {
            Timber.i(DjiSdkKeyGroupIndexed.defaultLogMsg(i, KEYS));
            // The anonymous subclass builds the battery key for an index, so group i listens to
            // battery i.
            DjiSdkKeyGroupIndexed group = new DjiSdkKeyGroupIndexed(i, KEYS, EXPECTED_TYPES, this) {
                @Override
                public DJIKey create(String key, int index) {
                    return BatteryKey.create(key, index);
                }
            };
            batteryKeyGroups.add(group);
            group.setUpKeyListeners(keyManager);
        }
    }

    @Override
    public synchronized void tearDownKeyListeners() {
        for (DjiSdkKeyGroupIndexed group : batteryKeyGroups) {
            group.tearDownKeyListeners();
        }
        batteryKeyGroups.clear();
    }

    @Override
    public void onValueChange(String key, int idx, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;
        // A value for an index past the current count grows the list. For example, count 1 with
        // idx 1 makes the count 2.
        if (vehicleModel.batteries.getCount() <= idx) {
            vehicleModel.batteries.setCount(idx + 1);
        }
        // The telemetry to the ground station carries the first battery, under the SDK's key names.
        if (idx == 0) {
            vehicleModelContainer.TelemetryUpdated(key, newValue);
        }
        Battery battery = vehicleModel.batteries.get(idx);
        // Any handled value marks the battery as present, including a current value, which is
        // stored nowhere.
        battery.exists = true;

        if (BatteryKey.CHARGE_REMAINING_IN_PERCENT.equals(key)) {
            battery.remainPowerPercent = (Integer) newValue;
        } else if (BatteryKey.VOLTAGE.equals(key)) {
            battery.voltage = (Integer) newValue;
        } else if (BatteryKey.CURRENT.equals(key)) {
            // Only reported as telemetry.
            return;
        } else if (BatteryKey.TEMPERATURE.equals(key)) {
            battery.temperature = (Float) newValue;
        } else {
            // An unknown key goes to the app's unhandled-switch helper and sends no broadcast.
            AppUtils.unhandledSwitch(key);
            return;
        }
        // Queued on the shared worker rather than sent on the SDK's callback thread. The model
        // already holds the new value when the broadcast is queued.
        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.BATTERY_VALUE_UPDATED")));
    }

    @Override
    public void onFailure(String key, int idx, String msg) {
        // A key failure is only logged, and the battery keeps its previous values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, idx, msg));
    }
}
