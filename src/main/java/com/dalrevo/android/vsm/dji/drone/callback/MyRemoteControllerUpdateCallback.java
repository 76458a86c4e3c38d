/*
 * Mirrors remote controller state from DJI SDK keys into the vehicle model. A key group subscribes
 * to nine controller keys and passes each value to onValueChange. That method stores battery
 * charge, firmware, serial number and flight mode switch position, and only logs the
 * gimbal-control, master/slave and mode values. Battery and switch updates are announced by local
 * broadcasts queued on WORKER.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.variables.RemoteController;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.common.remotecontroller.BatteryState;
import dji.common.remotecontroller.GimbalMappingStyle;
import dji.common.remotecontroller.HardwareState;
import dji.common.remotecontroller.MasterSlaveState;
import dji.common.remotecontroller.RCMode;
import dji.common.remotecontroller.RequestGimbalControlResult;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.RemoteControllerKey;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

public class MyRemoteControllerUpdateCallback
        extends GenericUpdateCallback
        implements DjiSdkKeyGroup.Listener {

    /**
     * Kept in the same order as EXPECTED_TYPES; onValueChange casts each value to the class at the
     * matching index without checking it.
     */
    private final static String[] KEYS = {
            RemoteControllerKey.BATTERY_STATE
            , RemoteControllerKey.FIRMWARE_VERSION
            , RemoteControllerKey.SERIAL_NUMBER
            , RemoteControllerKey.GIMBAL_MAPPING_STYLE
            , RemoteControllerKey.RC_HAS_GIMBAL_CONTROL
            , RemoteControllerKey.FLIGHT_MODE_SWITCH_POSITION
            , RemoteControllerKey.REQUEST_LEGACY_GIMBAL_CONTROL
            , RemoteControllerKey.MASTER_SLAVE_STATE
            , RemoteControllerKey.MODE
    };
    private final static Class<?>[] EXPECTED_TYPES = {
            BatteryState.class
            , String.class
            , String.class
            , GimbalMappingStyle.class
            , Boolean.class
            , HardwareState.FlightModeSwitch.class
            , RequestGimbalControlResult.class
            , MasterSlaveState.class
            , RCMode.class
    };

    /**
     * Every key here belongs to the remote controller, so create needs no branching and passes any
     * name straight to RemoteControllerKey.create.
     */
    private final DjiSdkKeyGroup rcKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
        @Override
        public DJIKey create(String paramKey) {
            return RemoteControllerKey.create(paramKey);
        }
    };

    public MyRemoteControllerUpdateCallback(VehicleModelContainer vehicleModelContainer
            , LocalBroadcastManager broadcastManager) {
        super(broadcastManager, vehicleModelContainer);
    }

    @Override
    public void setUpKeyListeners() {
        // Clears any earlier registration before registering again; without a KeyManager nothing
        // is registered.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        rcKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        rcKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object planeValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Values that arrive while no vehicle model exists are dropped, not queued.
        if (vehicleModel == null) return;
        final RemoteController remoteController = vehicleModel.remoteController;

        if (RemoteControllerKey.BATTERY_STATE.equals(key)) {
            BatteryState state = (BatteryState) planeValue;
            // Broadcasts only when setValues reports a change for the given percent and mAh
            // remaining.
            if (remoteController.setValues(state.getRemainingChargeInPercent(), state.getRemainingChargeInmAh())) {
                WORKER.submit(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.RC_BATTERY_VALUE_UPDATED"));
                    }
                });
            }
        } else if (RemoteControllerKey.FIRMWARE_VERSION.equals(key)) {
            // Firmware and serial number are stored without any broadcast.
            remoteController.firmwareVersion = (String) planeValue;
        } else if (RemoteControllerKey.SERIAL_NUMBER.equals(key)) {
            remoteController.serialNumber = (String) planeValue;
        } else if (RemoteControllerKey.GIMBAL_MAPPING_STYLE.equals(key)) {
            // This key and the next two are only logged; nothing in the model changes.
            Timber.i("GimbalMappingStyle: %s", ((GimbalMappingStyle) planeValue).name());
        } else if (RemoteControllerKey.RC_HAS_GIMBAL_CONTROL.equals(key)) {
            Timber.i("RC_HAS_GIMBAL_CONTROL: %s", (Boolean) planeValue);
        } else if (RemoteControllerKey.REQUEST_LEGACY_GIMBAL_CONTROL.equals(key)) {
            Timber.i("REQUEST_LEGACY_GIMBAL_CONTROL: %s", ((RequestGimbalControlResult) planeValue).name());
        } else if (RemoteControllerKey.FLIGHT_MODE_SWITCH_POSITION.equals(key)) {
            HardwareState.FlightModeSwitch flightModeSwitch = (HardwareState.FlightModeSwitch) planeValue;
            Timber.i("FLIGHT_MODE_SWITCH_POSITION: %s", flightModeSwitch.name());
            // The enum name is stored as a string, and the broadcast below is queued on every
            // update, even when the position has not changed.
            remoteController.flightModeSwitchPosition = flightModeSwitch.name();

            WORKER.submit(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.RC_MODE_SWITCH_POSITION_UPDATED"));
                }
            });
        } else if (RemoteControllerKey.MASTER_SLAVE_STATE.equals(key)) {
            MasterSlaveState masterSlaveState = (MasterSlaveState) planeValue;
            // A null controller mode is logged as NULL rather than dereferenced.
            Timber.i("MASTER_SLAVE_STATE: %s hasGimbalControl %s"
                    , masterSlaveState.getRcMode() == null ? "NULL" : masterSlaveState.getRcMode().name()
                    , masterSlaveState.hasGimbalControl()
            );
        } else if (RemoteControllerKey.MODE.equals(key)) {
            Timber.i("MODE: %s", ((RCMode) planeValue).name());
        } else {
            // Reports any key that none of the nine branches above matched.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorDescription) {
        // Failures are only logged as warnings; the model keeps its previous controller values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorDescription));
    }
}
