package com.dalrevo.android.model.vehicle.type;

/**
 * Who or what is flying the vehicle right now.
 */
public enum DroneControlModeType {
    UNKNOWN,
    MANUAL,
    /**
     * Mode while a loaded route mission is flown.
     */
    AUTO_MISSION,
    AUTO_GO_HOME,
    AUTO_LANDING,
    AUTO_LANDING_MISSION_COMPLETE,
    GUIDED,
    JOYSTICK,
    ACTIVE_TRACK
}
