package com.dalrevo.android.vsm.dji.drone.callback;

/**
 * Result of a simulator start or stop: whether the command succeeded, whether the simulator is
 * enabled now, and the error message on failure (null on success).
 */
public interface SimulatorCallback {
    /**
     * On failure, simulatorEnabled still reports the current state, not the requested one.
     */
    void onSimulatorResult(boolean success, boolean simulatorEnabled, String errorMessage);
}
