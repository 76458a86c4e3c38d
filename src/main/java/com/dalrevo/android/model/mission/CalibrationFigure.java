package com.dalrevo.android.model.mission;

import com.dalrevo.android.model.coordinate.LatLongAlt;

/**
 * A figure to fly around a center: size in metres, heading in degrees, number of passes, speed in
 * metres per second. The center altitude is the flight altitude; altitudeAmsl is the same altitude
 * above mean sea level.
 */
public class CalibrationFigure implements GuidedTarget {
    private final Figure type;
    /**
     * The figure keeps and returns this instance as given, so changing the coordinate through
     * getCenter changes the figure.
     */
    private final LatLongAlt center;
    private final double altitudeAmsl;
    private final double width;
    private final double height;
    private final double heading;
    private final int passes;
    private final double speed;

    /**
     * No argument is checked; type, sizes, heading, passes and speed are stored exactly as passed
     * in.
     */
    public CalibrationFigure(Figure type, LatLongAlt center, double altitudeAmsl, double width, double height,
                             double heading, int passes, double speed) {
        this.type = type;
        this.center = center;
        this.altitudeAmsl = altitudeAmsl;
        this.width = width;
        this.height = height;
        this.heading = heading;
        this.passes = passes;
        this.speed = speed;
    }

    public Figure getType() {
        return type;
    }

    public LatLongAlt getCenter() {
        return center;
    }

    public double getAltitudeAmsl() {
        return altitudeAmsl;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getHeading() {
        return heading;
    }

    public int getPasses() {
        return passes;
    }

    public double getSpeed() {
        return speed;
    }
}
