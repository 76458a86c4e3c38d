/*
 * Watches the flight controller's IMU state and vision-positioning flag through one DjiSdkKeyGroup
 * of plain flight controller keys. IMU values are mapped to the model's sensor states, and a
 * broadcast is queued when the model's setValues returns true. The vision flag is kept in
 * isVisionPositioningUsed between callbacks, so only a change becomes a broadcast carrying a
 * localized message. setUpKeyListeners clears that field, so each new subscription starts with no
 * baseline.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.ImuSensorState;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.imu.SensorState;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * The aircraft's sensors: mirrors the IMU (gyroscope and accelerometer) states into the vehicle
 * model, and tells the station when the vision positioning sensors take over or give up the
 * positioning.
 */
public class DjiSensorController extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            FlightControllerKey.IMU_STATE,
            FlightControllerKey.IS_VISION_POSITIONING_SENSOR_BEING_USED
    };
    private static final Class<?>[] EXPECTED_TYPES = {
            IMUState.class,
            Boolean.class
    };

    private final Context context;
    private final DjiSdkKeyGroup sensorKeyGroup;
    /**
     * Null means no vision value has been seen since the last setup; that is what lets the first
     * value pass without a broadcast.
     */
    private Boolean isVisionPositioningUsed = null;

    public DjiSensorController(LocalBroadcastManager lbm, VehicleModelContainer vehicleModelContainer, Context context) {
        super(lbm, vehicleModelContainer);
        this.context = context;
        this.sensorKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.create(key);
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        // Cleared only after the KeyManager check, once listeners will really be registered. The
        // first value of the new subscription is then a baseline rather than being compared with
        // an earlier subscription's value.
        isVisionPositioningUsed = null;
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        sensorKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        sensorKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        if (FlightControllerKey.IMU_STATE.equals(key)) {
            IMUState state = (IMUState) newValue;
            // Both sensor states go through toImuSensorState. The broadcast is queued only when
            // setValues returns true.
            if (vehicleModel.imu.setValues(toImuSensorState(state.getGyroscopeState()), toImuSensorState(state.getAccelerometerState()))) {
                WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.IMU_VALUE_UPDATED")));
            }
        } else if (FlightControllerKey.IS_VISION_POSITIONING_SENSOR_BEING_USED.equals(key)) {
            Boolean isUsed = (Boolean) newValue;
            // The first value only sets the starting point; the station hears about changes.
            Boolean wasUsed = isVisionPositioningUsed;
            isVisionPositioningUsed = isUsed;
            // For example, after a baseline of true, a false value sends the not-in-use message; a
            // second false sends nothing.
            if (wasUsed == null || wasUsed.equals(isUsed)) return;

            // The text comes from the Context's string resources, so it follows the device's
            // locale.
            String message = context.getString(isUsed
                    ? R.string.vision_positioning_sensor_in_use
                    : R.string.vision_positioning_sensor_not_in_use);
            Intent intent = new Intent("com.dalrevo.android.model.vehicle.event.VISION_DETECTOR_SENSOR");
            intent.putExtra("message", message);
            WORKER.submit(() -> sendBroadcast(intent));
        } else {
            AppUtils.unhandledSwitch(key);
        }
    }

    /**
     * The model's states carry the SDK's names; a state the model doesn't know is UNKNOWN.
     */
    private static ImuSensorState toImuSensorState(SensorState state) {
        // A null state becomes UNKNOWN. So does a name the model's enum lacks, because valueOf
        // throws IllegalArgumentException for it.
        if (state == null) return ImuSensorState.UNKNOWN;
        try {
            return ImuSensorState.valueOf(state.name());
        } catch (IllegalArgumentException e) {
            return ImuSensorState.UNKNOWN;
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        // A failed key is only logged; the IMU model and the vision baseline keep their values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
