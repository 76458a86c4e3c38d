/*
 * Copies six flight controller RTK keys into the vehicle model's GPS RTK record and queues a
 * GPS-updated broadcast after each one it handles. The constructor builds one DjiSdkKeyGroup and
 * keeps it for the object's life; its create hook turns each key name into an RTK key.
 * setUpKeyListeners removes any earlier listeners and registers the group with the SDK's
 * KeyManager. Values arrive in onValueChange, which picks the field by key name. The connection
 * status depends on two keys together, so it is recomputed when either one arrives. Listener
 * failures are only logged.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.RtkPositionSolutionType;
import com.dalrevo.android.model.vehicle.variables.Rtk;
import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * Mirrors the aircraft's RTK module (enabled, connected, in use, positioning solution, fused
 * position and heading) into the vehicle model's GPS.
 */
public class MyRtkUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            FlightControllerKey.RTK_ENABLED,
            FlightControllerKey.IS_RTK_CONNECTED,
            FlightControllerKey.RTK_STATE,
            FlightControllerKey.IS_RTK_FUSION_DATA_USABLE,
            FlightControllerKey.RTK_FUSION_MOBILE_LOCATION,
            FlightControllerKey.RTK_FUSION_MOBILE_HEADING
    };
    /**
     * The casts in onValueChange use these same classes, so a type changed here must be changed in
     * its cast too.
     */
    private static final Class<?>[] EXPECTED_TYPES = {
            Boolean.class,
            Boolean.class,
            RTKState.class,
            Boolean.class,
            LocationCoordinate2D.class,
            Float.class
    };

    private final DjiSdkKeyGroup rtkKeyGroup;

    public MyRtkUpdateCallback(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
        // The create hook builds keys with createRTKKey rather than the plain
        // FlightControllerKey.create used for other flight controller groups.
        this.rtkKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.createRTKKey(key);
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        // Old listeners are removed before the KeyManager check, so a call made while no
        // KeyManager exists leaves none registered.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        rtkKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        rtkKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // With no model yet the value is dropped and no broadcast is queued.
        if (vehicleModel == null) return;
        Rtk rtk = vehicleModel.position.gps.rtk;

        if (FlightControllerKey.RTK_ENABLED.equals(key)) {
            rtk.isEnabled = (Boolean) newValue;
        } else if (FlightControllerKey.IS_RTK_CONNECTED.equals(key)) {
            rtk.isConnected = (Boolean) newValue;
            // The status needs both isConnected and isRTKBeingUsed, so it is recomputed here and
            // again when RTK_STATE arrives.
            updateConnectionStatus(rtk);
        } else if (FlightControllerKey.RTK_STATE.equals(key)) {
            RTKState state = (RTKState) newValue;
            // isRTKBeingUsed is written before the status is recomputed, so the status reflects
            // this state and not the one before it. For example, connected and now in use gives
            // CONNECTED.
            rtk.isRTKBeingUsed = state.isRTKBeingUsed();
            updateConnectionStatus(rtk);
            rtk.setPositioningSolution(toPositionSolution(state.getPositioningSolution()));
        } else if (FlightControllerKey.IS_RTK_FUSION_DATA_USABLE.equals(key)) {
            rtk.isRtkFusionDataUsable = (Boolean) newValue;
        } else if (FlightControllerKey.RTK_FUSION_MOBILE_LOCATION.equals(key)) {
            LocationCoordinate2D location = (LocationCoordinate2D) newValue;
            rtk.mobileStationFusionLatitude = location.getLatitude();
            rtk.mobileStationFusionLongitude = location.getLongitude();
        } else if (FlightControllerKey.RTK_FUSION_MOBILE_HEADING.equals(key)) {
            rtk.mobileStationFusionHeading = (Float) newValue;
        } else {
            // An unhandled key returns early, so it gets no GPS broadcast.
            AppUtils.unhandledSwitch(key);
            return;
        }
        // Each handled key queues one broadcast on WORKER instead of sending it inline. This
        // happens even when the new value equals the old one.
        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED")));
    }

    private static void updateConnectionStatus(Rtk rtk) {
        // Boolean.TRUE.equals treats a null isConnected as not connected. For example, isConnected
        // true with isRTKBeingUsed false gives CONNECTED_NOT_IN_USE.
        if (!Boolean.TRUE.equals(rtk.isConnected)) {
            rtk.rtkConnectionStatus = RtkConnectionStatus.NOT_CONNECTED;
        } else {
            rtk.rtkConnectionStatus = rtk.isRTKBeingUsed ? RtkConnectionStatus.CONNECTED : RtkConnectionStatus.CONNECTED_NOT_IN_USE;
        }
    }

    /**
     * A null solution maps to NONE, and so does any SDK value other than the three listed.
     */
    private static RtkPositionSolutionType toPositionSolution(PositioningSolution solution) {
        if (solution == null) {
            return RtkPositionSolutionType.NONE;
        }
        switch (solution) {
            case SINGLE_POINT:
                return RtkPositionSolutionType.SINGLE_POINT;
            case FLOAT:
                return RtkPositionSolutionType.FLOAT;
            case FIXED_POINT:
                return RtkPositionSolutionType.FIXED_POINT;
            default:
                return RtkPositionSolutionType.NONE;
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        // A failed key is only logged; the model keeps its last values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
