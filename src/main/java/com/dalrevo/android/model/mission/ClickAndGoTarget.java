package com.dalrevo.android.model.mission;

import com.dalrevo.android.model.coordinate.LatLongAlt;

/**
 * A point to fly to: coordinate with the flight altitude, the same altitude above mean sea level,
 * speed in metres per second and an optional heading in degrees.
 */
public class ClickAndGoTarget implements GuidedTarget {
    /**
     * final fixes the reference only; the coordinate itself can still be changed.
     */
    public final LatLongAlt coordinate;
    public final double altitudeAmsl;
    public final double speed;
    /**
     * Boxed so null can mean no heading; check for null before unboxing.
     */
    public final Double heading;

    public ClickAndGoTarget(LatLongAlt coordinate, double altitudeAmsl, double speed, Double heading) {
        this.coordinate = coordinate;
        this.altitudeAmsl = altitudeAmsl;
        this.speed = speed;
        this.heading = heading;
    }
}
