package com.dalrevo.android.model.vehicle.type;

/**
 * Answer of a command availability check: YES, or the reason the command is not available.
 */
public enum IsCommandAvailable {
    /**
     * Callers should treat only YES as available. Every other constant names the blocking
     * condition.
     */
    YES,
    UNKNOWN,
    NOT_SUPPORTED,
    NOT_ARMED,
    IS_FLYING,
    IS_LANDED,
    IS_TAKING_OFF,
    IN_MANUAL_MODE,
    IN_JOYSTICK_MODE,
    NOT_IN_GUIDED_MODE,
    VEHICLE_GOES_HOME,
    VEHICLE_LANDING,
    MISSION_NOT_UPLOADED,
    MISSION_NOT_STARTED,
    MISSION_RUNNING,
    MISSION_ON_HOLD,
    MISSION_NOT_ON_HOLD,
    MISSION_ENDED
}
