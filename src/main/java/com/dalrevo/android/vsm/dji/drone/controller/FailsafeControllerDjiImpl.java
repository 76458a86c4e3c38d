/*
 * Ties the vehicle model's battery failsafe settings to three flight controller keys in both
 * directions. The setters go out through setValue, which writes the key through the SDK's
 * KeyManager and only logs the result. Reported values come back through onValueChange, which
 * updates the model and queues a failsafe broadcast. Setters and listeners share failsafeKeyGroup,
 * so the key written is the same key being watched. setUpKeyListeners removes old listeners before
 * registering that group again.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.drone.FailsafeController;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * The aircraft's battery failsafe: mirrors the warning thresholds and smart return-to-home into the
 * vehicle model and sets them on the aircraft.
 */
public class FailsafeControllerDjiImpl extends GenericUpdateCallback implements FailsafeController, DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD,
            FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD,
            FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED
    };
    /**
     * The casts in onValueChange use these same classes; both thresholds are Integers, matching
     * the int percents the setters pass.
     */
    private static final Class<?>[] EXPECTED_TYPES = {
            Integer.class,
            Integer.class,
            Boolean.class
    };

    private final DjiSdkKeyGroup failsafeKeyGroup;

    public FailsafeControllerDjiImpl(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
        this.failsafeKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.create(key);
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        // Teardown runs before the KeyManager check, so a call without a KeyManager leaves no
        // listeners registered.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        failsafeKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        failsafeKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void setCriticalBatteryWarningThreshold(int percent) {
        // The critical threshold is written to the SDK's serious-low key. No range check is made
        // here, so any int is passed to the SDK.
        setValue(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, percent);
    }

    @Override
    public void setLowBatteryWarningThreshold(int percent) {
        setValue(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD, percent);
    }

    @Override
    public void setSmartReturnToHomeEnabled(boolean enabled) {
        // The boolean is autoboxed to Boolean, the type listed for this key.
        setValue(FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED, enabled);
    }

    /**
     * The model changes when the aircraft reports the new value, not here.
     */
    private void setValue(String key, Object value) {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // With no KeyManager, the request is logged as an error and dropped, and the caller is not
        // told.
        if (keyManager == null) {
            Timber.e("can't set %s - KeyManager == null", key);
            return;
        }
        // findKey resolves the key name through the group. The key and value are captured only for
        // the two log lines.
        keyManager.setValue(failsafeKeyGroup.findKey(key), value, new SetCallback() {
            @Override
            public void onSuccess() {
                Timber.i("%s set to %s", key, value);
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.e("%s not set to %s: %s", key, value, djiError.getDescription());
            }
        });
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        if (FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD.equals(key)) {
            // The thresholds are stored as the percents the aircraft reports, the same unit the
            // setters send.
            vehicleModel.failsafe.lowBatPowerPercent = (Integer) newValue;
        } else if (FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD.equals(key)) {
            vehicleModel.failsafe.criticalBatPowerPercent = (Integer) newValue;
        } else if (FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED.equals(key)) {
            vehicleModel.failsafe.smartRth = (Boolean) newValue;
        } else {
            AppUtils.unhandledSwitch(key);
            // An unhandled key returns before the broadcast, so listeners hear only about failsafe
            // fields that changed in the model.
            return;
        }
        // Queued on WORKER after any of the three handled keys, including a value equal to the one
        // already stored.
        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.FAILSAFE_VALUE_UPDATED")));
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
