/*
 * Tracks whether the flight controller's simulator is active, and starts or stops it through the
 * DJI KeyManager. A DjiSdkKeyGroup built in the constructor listens to the simulator-active key
 * and calls back onValueChange. onValueChange forwards the value to the vehicle model container
 * and caches it in currentState. When the vehicle state accepts the new mode, registered listeners
 * are notified and a local broadcast is posted from WORKER. Start and stop requests run KeyManager
 * actions and report through a SimulatorCallback, and the future-returning start wraps that
 * callback.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.drone.SimulatorController;

import dji.common.error.DJIError;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.HashSet;
import java.util.Set;

import java8.util.concurrent.CompletableFuture;

import timber.log.Timber;

public class MySimulatorUpdateCallbackAndController extends GenericUpdateCallback implements SimulatorController, DjiSdkKeyGroup.Listener {
    /**
     * Text reported to a SimulatorCallback when the SDK returns no KeyManager; it is a plain
     * message, not an exception object.
     */
    private final String NO_KEY_MANAGER_EXCEPTION = "Unexpected DJI error"; // TODO i18n

    /**
     * KEYS and EXPECTED_TYPES are handed together to the key group in the constructor; each holds
     * one entry, the simulator-active key and its Boolean value type.
     */
    private static final String[] KEYS = {
            FlightControllerKey.IS_SIMULATOR_ACTIVE
    };
    private static final Class<?>[] EXPECTED_TYPES = {
            Boolean.class
    };

    /**
     * Last simulator state delivered by the key listener. It is false until the first update
     * arrives, and failing start or stop callbacks report it as the unchanged state.
     */
    private boolean currentState = false;

    private final DjiSdkKeyGroup simulatorKeyGroup;

    /**
     * Every add, remove and notification synchronizes on this set itself, so registration from
     * another thread cannot interleave with delivering a change. Adding a listener that is already
     * present has no effect.
     */
    private final Set<SimulatorEnableListener> simulatorEnableListeners = new HashSet<>();

    /**
     * Action keys are created once and reused for every start and stop request.
     */
    private static final DJIKey START_ACTION_KEY = FlightControllerKey.create(FlightControllerKey.START_SIMULATOR);
    private static final DJIKey STOP_ACTION_KEY = FlightControllerKey.create(FlightControllerKey.STOP_SIMULATOR);

    /**
     * Both values go into InitializationData together with the start point when the simulator is
     * started.
     */
    private static final int NUMBER_OF_SATELITES = 18;
    private static final int UPDATE_FREQUENCY = 20; // Hz

    @Override
    public void setUpKeyListeners() {
        // Tearing down first lets this be called again on a rebind without leaving the earlier
        // listeners attached twice.
        tearDownKeyListeners(); // on Rebinding support
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // With no KeyManager the method returns after the teardown, so no key is listened to until
        // it is called again.
        if (null == keyManager) {
            return;
        }
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        simulatorKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        simulatorKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object value) {
        // Only the simulator-active key is registered; any other key is handed to
        // AppUtils.unhandledSwitch. The value is cast to Boolean to match the type declared in
        // EXPECTED_TYPES.
        if (FlightControllerKey.IS_SIMULATOR_ACTIVE.equals(key)) {
            vehicleModelContainer.TelemetryUpdated(key, value);
            processSimulatorState((Boolean) value);
        } else {
            AppUtils.unhandledSwitch(key);
        }
    }

    private void processSimulatorState(final Boolean enabled) {
        // currentState is set before the model check, so isSimulatorEnabled follows the latest
        // value even while there is no vehicle model.
        currentState = enabled;
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }
        // Listeners and the broadcast fire only when vehicleState.setSimulatorMode returns true;
        // otherwise only the cached state and the telemetry change.
        if (vehicleModel.vehicleState.setSimulatorMode(enabled)) {
            synchronized (simulatorEnableListeners) {
                for (SimulatorEnableListener l : simulatorEnableListeners) {
                    l.onChange(enabled);
                }
            }
            // update dialog - on Simulator ENABLE/DISABLE
            WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED")));
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        // Key failures are only logged; currentState keeps its last value.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }

    public MySimulatorUpdateCallbackAndController(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
        // The anonymous subclass supplies create, so every key name in KEYS becomes a flight
        // controller key.
        simulatorKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.create(key);
            }
        };
    }

    @Override
    public boolean isSimulatorEnabled() {
        return currentState;
    }

    @Override
    @Deprecated
    public void startSimulator(LatLong startPoint, SimulatorCallback simulatorCallback) {
        // The legacy form always asks for the start dialog broadcast on success.
        startSimulator(startPoint, simulatorCallback, true);
    }

    @Override
    public CompletableFuture<Void> startSimulator(LatLong startPoint) {
        CompletableFuture<Void> startSimulatorFuture = new CompletableFuture<>();

        // Success completes the future with null. Failure completes it exceptionally with the
        // error text, or with "Unknown error." when the text is null. With no KeyManager the
        // callback runs before startSimulator returns, so the returned future is already failed.
        startSimulator(startPoint, (success, simulatorEnable, errorMessage) -> {
            if (success) {
                startSimulatorFuture.complete(null);
            } else {
                // TODO i18n
                String errorMessageForException = errorMessage == null ? "Unknown error." : errorMessage;
                startSimulatorFuture.completeExceptionally(new Exception(errorMessageForException));
            }
        }, true);

        return startSimulatorFuture;
    }

    @Override
    public void startSimulator(LatLong startPoint, final SimulatorCallback simulatorCallback, final boolean showDialogOnStart) {

        // simulatorCallback may be null; every report below checks it first.
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (null == keyManager) {
            Timber.e("can't start simulator - KeyManager == null");
            if (null != simulatorCallback) {
                simulatorCallback.onSimulatorResult(false, currentState, NO_KEY_MANAGER_EXCEPTION);
            }
            return;
        }

        // startPoint must be non-null, since its coordinates are read here and again for
        // InitializationData.
        Timber.i("starting Simulator (%2.7f / %2.7f)...", startPoint.getLatitude(), startPoint.getLongitude());
        InitializationData data =
                InitializationData.createInstance(
                        new LocationCoordinate2D(
                                startPoint.getLatitude(),
                                startPoint.getLongitude()),
                        UPDATE_FREQUENCY,
                        NUMBER_OF_SATELITES);// TODO remove hard-coded values

        keyManager.performAction(START_ACTION_KEY, new ActionCallback() {
            @Override
            public void onSuccess() {
                Timber.i("starting Simulator SUCCESS");
                if (null != simulatorCallback) {
                    // Reports the simulator as enabled right away; currentState itself changes
                    // only when the key listener delivers the new value.
                    simulatorCallback.onSimulatorResult(true, true, null);
                }
                // update dialog
                if (showDialogOnStart) {
                    // The SIMULATOR_MODE_ON broadcast is sent only when the caller asked for the
                    // start dialog.
                    GenericUpdateCallback.WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_ON")));
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.e("starting Simulator ERROR - %s", djiError.getDescription());
                if (null != simulatorCallback) {
                    // A failed start reports currentState as it stands, with the SDK's error
                    // description.
                    simulatorCallback.onSimulatorResult(false, currentState, djiError.getDescription());
                }
            }
        }, data);
    }

    @Override
    public void stopSimulator(final SimulatorCallback simulatorCallback) {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (null == keyManager) {
            Timber.e("can't stop simulator - KeyManager == null");
            if (null != simulatorCallback) {
                simulatorCallback.onSimulatorResult(false, currentState, NO_KEY_MANAGER_EXCEPTION);
            }
            return;
        }
        Timber.i("stopping Simulator...");

        // Stopping mirrors starting, but sends no InitializationData and no broadcast; success
        // reports the state as disabled.
        keyManager.performAction(STOP_ACTION_KEY, new ActionCallback() {
            @Override
            public void onSuccess() {
                Timber.i("stopping Simulator SUCCESS");
                if (null != simulatorCallback) {
                    simulatorCallback.onSimulatorResult(true, false, null);
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.e("stopping Simulator ERROR - %s", djiError.getDescription());
                if (null != simulatorCallback) {
                    simulatorCallback.onSimulatorResult(false, currentState, djiError.getDescription());
                }
            }
        });
    }

    @Override
    public void addSimulatorEnabilityListener(SimulatorEnableListener l) {
        synchronized (simulatorEnableListeners) {
            simulatorEnableListeners.add(l);
        }
    }

    @Override
    public void removeSimulatorEnabilityListener(SimulatorEnableListener l) {
        synchronized (simulatorEnableListeners) {
            simulatorEnableListeners.remove(l);
        }
    }
}
