package com.dalrevo.android.vsm.drone;

/**
 * The aircraft's battery failsafe settings.
 */
public interface FailsafeController {

    /**
     * Percent of charge at which the aircraft lands at once.
     */
    void setCriticalBatteryWarningThreshold(int percent);

    /**
     * Percent of charge at which the aircraft warns of a low battery.
     */
    void setLowBatteryWarningThreshold(int percent);

    /**
     * Turns the aircraft's own return home on low battery on or off.
     */
    void setSmartReturnToHomeEnabled(boolean enabled);
}
