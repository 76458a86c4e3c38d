package com.dalrevo.android.vsm.dji.drone.mission;

/**
 * Reason why mission has been stopped.
 */
public enum StopReason {
    PAUSE,
    /**
     * CNG: a new click-and-go target.
     */
    STOP_AS_NEW_CNG,
    STOP_AS_NEW_MISSION,
    MANUAL,
    /**
     * Stopped because control switched to the joystick.
     */
    STOP_AS_SWITCH_JOYSTICK
}
