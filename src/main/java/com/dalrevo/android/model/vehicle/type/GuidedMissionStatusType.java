package com.dalrevo.android.model.vehicle.type;

/**
 * State of a guided flight (click and go or figure).
 */
public enum GuidedMissionStatusType {
    /**
     * No guided flight prepared.
     */
    NONE,
    READY_TO_GO,
    RUNNING
}
