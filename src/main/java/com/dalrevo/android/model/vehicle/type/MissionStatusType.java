package com.dalrevo.android.model.vehicle.type;

/**
 * State of the uploaded route mission.
 */
public enum MissionStatusType {
    /**
     * No route mission uploaded.
     */
    NONE,
    UPLOADED,
    RUNNING,
    ON_HOLD,
    SUSPENDED,
    ENDED
}
