/*
 * Fills in the connected aircraft's name and firmware versions and watches two compass keys. It
 * holds the container, broadcast manager and station connector itself rather than extending
 * GenericUpdateCallback. subscribeDjiProduct is the entry point for each aircraft. It writes the
 * package version at once, asks the SDK for the name and flight controller version asynchronously,
 * and then re-registers the compass key group. Compass values arrive in onValueChange, which
 * mirrors calibration into the model and tracks hasCompassError so the station is notified only
 * when an error appears.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * The state of the connected aircraft as a whole: its name and firmware versions in the vehicle
 * model, and its compass (calibrating, error), which the station is told about.
 */
public class DroneStateController implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            FlightControllerKey.COMPASS_IS_CALIBRATING,
            FlightControllerKey.COMPASS_HAS_ERROR
    };
    private static final Class<?>[] EXPECTED_TYPES = {
            Boolean.class,
            Boolean.class
    };

    private final Context context;
    private final VehicleModelContainer vehicleModelContainer;
    private final LocalBroadcastManager lbm;
    private final VsmToUcsConnector ucsConnector;
    private final DjiSdkKeyGroup compassKeyGroup;
    /**
     * The last compass error value seen; false until an error is reported.
     */
    private boolean hasCompassError = false;

    public DroneStateController(Context context, VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm, VsmToUcsConnector ucsConnector) {
        this.context = context;
        this.vehicleModelContainer = vehicleModelContainer;
        this.lbm = lbm;
        this.ucsConnector = ucsConnector;
        this.compassKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.create(key);
            }
        };
    }

    /**
     * Reads the name and firmware versions of the just connected aircraft and watches its compass
     * until the next aircraft connects.
     */
    public void subscribeDjiProduct(Aircraft aircraft) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Without a model nothing is read and the compass listeners stay as they were.
        if (vehicleModel == null) return;

        // This value is set synchronously, so the first firmware broadcast goes out carrying only
        // the package version. A second broadcast follows if the flight controller version is
        // read.
        vehicleModel.droneInfo.firmwareVersion = aircraft.getFirmwarePackageVersion();
        firmwareVersionUpdated();

        // The callbacks write into the vehicleModel captured here, even if the container holds
        // another model by the time they run. A name that is read triggers no broadcast.
        aircraft.getName(new CommonCallbacks.CompletionCallbackWith<String>() {
            @Override
            public void onSuccess(String name) {
                vehicleModel.droneInfo.name = name;
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.w("Aircraft name not read: %s", djiError.getDescription());
            }
        });

        // Without a flight controller, only the package version is broadcast.
        FlightController flightController = aircraft.getFlightController();
        if (flightController != null) {
            flightController.getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
                @Override
                public void onSuccess(String version) {
                    vehicleModel.droneInfo.setFlightControllerVersion(version);
                    firmwareVersionUpdated();
                }

                @Override
                public void onFailure(DJIError djiError) {
                    Timber.w("Flight controller firmware version not read: %s", djiError.getDescription());
                }
            });
        }

        // Old compass listeners are removed even when no KeyManager is available, so the previous
        // aircraft's listeners do not stay registered.
        compassKeyGroup.tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        // Reset so that an error already present on the newly connected aircraft is notified
        // again.
        hasCompassError = false;
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        compassKeyGroup.setUpKeyListeners(keyManager);
    }

    private void firmwareVersionUpdated() {
        // Sent directly, not through a worker, on whichever thread calls it; that includes the
        // flight controller version callback.
        lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.FIRMWARE_VERSION_UPDATED"));
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        if (FlightControllerKey.COMPASS_IS_CALIBRATING.equals(key)) {
            vehicleModel.droneInfo.isCalibrating = (Boolean) newValue;
        } else if (FlightControllerKey.COMPASS_HAS_ERROR.equals(key)) {
            // Only an error that comes up is told; its going away is not.
            boolean hasError = (Boolean) newValue;
            // For example, false then true notifies; true then true does not; true, false, true
            // notifies twice.
            if (hasError && !hasCompassError) {
                ucsConnector.sendNotificationToUcs(null, context.getString(R.string.compass_error));
            }
            hasCompassError = hasError;
        } else {
            // Unhandled keys are passed to AppUtils, and neither the model nor hasCompassError
            // changes.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
