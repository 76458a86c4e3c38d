/*
 * Starts the aircraft's simulator at a start point and stops it. Starts come in three forms:
 * callback-based, callback-based with a dialog flag, and returning a CompletableFuture. Listeners
 * can be registered to hear of enabled-state changes.
 */
package com.dalrevo.android.vsm.drone;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.vsm.dji.drone.callback.SimulatorCallback;

import java8.util.concurrent.CompletableFuture;

/**
 * The aircraft's own flight simulator.
 */
public interface SimulatorController {

    interface SimulatorEnableListener {
        /**
         * The state arrives boxed as Boolean.
         */
        void onChange(Boolean enabled);
    }

    boolean isSimulatorEnabled();

    @Deprecated
    void startSimulator(LatLong startPoint, SimulatorCallback simulatorCallback);

    CompletableFuture<Void> startSimulator(LatLong startPoint);

    void startSimulator(LatLong startPoint, SimulatorCallback simulatorCallback, boolean showDialogOnStart);

    void stopSimulator(SimulatorCallback simulatorCallback);

    void addSimulatorEnabilityListener(SimulatorEnableListener l);

    void removeSimulatorEnabilityListener(SimulatorEnableListener l);
}
