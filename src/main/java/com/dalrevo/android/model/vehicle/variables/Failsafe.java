package com.dalrevo.android.model.vehicle.variables;

/**
 * Failsafe settings of the aircraft. Battery levels are percents; 0 means not known yet.
 */
public class Failsafe {
    /**
     * Each setting is volatile, written and read separately.
     */
    public volatile boolean smartRth = false;
    public volatile int lowBatPowerPercent = 0;
    public volatile int criticalBatPowerPercent = 0;
}
