package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLong;

/**
 * Flight limits of the aircraft: a circle of radius metres around center, and a maximum altitude
 * in metres (0 or less means no limit).
 */
public class GeoFence {
    public volatile boolean enabled = false;
    public volatile LatLong center = null;
    /**
     * Center and radius stay null until set.
     */
    public volatile Double radius = null;
    public volatile double maxAltitude = 0;
}
