package com.dalrevo.android.model.vehicle.type;

/**
 * GPS signal quality, ordered from no signal to excellent; level grows with the quality.
 */
public enum GpsStatusType {
    GPS_NONE(0),
    GPS_BAD(1),
    GPS_VERY_WEAK(2),
    GPS_WEAK(3),
    GPS_GOOD(4),
    GPS_VERY_GOOD(5),
    GPS_EXCELLENT(6);

    /**
     * The level equals the declaration order, from 0 for GPS_NONE to 6 for GPS_EXCELLENT. Compare
     * quality by level.
     */
    public final int level;

    GpsStatusType(int level) {
        this.level = level;
    }
}
