/*
 * Each provider pairs a unit label with a factor per meter per second. getFromMetersPerSecond
 * multiplies by that factor and toMetersPerSecond divides by it, so each undoes the other. The
 * private constructor limits the instances to the four constants.
 */
package com.dalrevo.android.model.utils.unitsystem.providers.speed;

/**
 * Converts speeds between meters per second, the unit the app keeps, and the unit shown to the
 * user.
 */
public final class SpeedUnitProvider {
    public static final SpeedUnitProvider METERS_PER_SECOND = new SpeedUnitProvider("m/s", 1.0);
    public static final SpeedUnitProvider KILOMETERS_PER_HOUR = new SpeedUnitProvider("km/h", 3.6);
    public static final SpeedUnitProvider FEET_PER_SECOND = new SpeedUnitProvider("ft/s", 1 / 0.3048);
    /**
     * 3600 / 1609.344 is about 2.237, so 10 m/s shows as about 22.37 mph, and 22.37 mph converts
     * back to about 10 m/s.
     */
    public static final SpeedUnitProvider MILES_PER_HOUR = new SpeedUnitProvider("mph", 3600 / 1609.344);

    private final String defLetter;
    private final double unitsPerMps;

    private SpeedUnitProvider(String defLetter, double unitsPerMps) {
        this.defLetter = defLetter;
        this.unitsPerMps = unitsPerMps;
    }

    public String getDefLetter() {
        return defLetter;
    }

    public double getFromMetersPerSecond(double metersPerSecond) {
        return metersPerSecond * unitsPerMps;
    }

    public double toMetersPerSecond(double value) {
        return value / unitsPerMps;
    }
}
