package com.dalrevo.android.model.vehicle.variables;

/**
 * Attitude of the aircraft body, in degrees; yaw is the heading.
 */
public class Attitude {
    /**
     * Each field is volatile on its own. The three are not updated together.
     */
    public volatile double pitch = 0;
    public volatile double roll = 0;
    public volatile double yaw = 0;
}
