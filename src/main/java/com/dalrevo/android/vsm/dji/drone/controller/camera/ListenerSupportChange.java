package com.dalrevo.android.vsm.dji.drone.controller.camera;

/**
 * Told whether the main camera supports zoom, each time that changes.
 */
public interface ListenerSupportChange {
    /**
     * isSupported is the current state, not a difference from the previous one.
     */
    void onSupportedChange(boolean isSupported);
}
