package com.dalrevo.android.model.utils.unitsystem.providers.length;

/**
 * Converts lengths between meters, the unit the app keeps, and the unit shown to the user.
 */
public final class LengthUnitProvider {
    public static final LengthUnitProvider METERS = new LengthUnitProvider("m", 1.0);
    /**
     * One meter is about 3.2808 ft, so 10 m gives 32.81 ft.
     */
    public static final LengthUnitProvider FEET = new LengthUnitProvider("ft", 1 / 0.3048);

    private final String defLetter;
    private final double unitsPerMeter;

    private LengthUnitProvider(String defLetter, double unitsPerMeter) {
        this.defLetter = defLetter;
        this.unitsPerMeter = unitsPerMeter;
    }

    public String getDefLetter() {
        return defLetter;
    }

    public double getFromMeters(double meters) {
        return meters * unitsPerMeter;
    }

    /**
     * This is the inverse of getFromMeters: 32.81 ft gives back 10 m, less rounding.
     */
    public double toMeters(double value) {
        return value / unitsPerMeter;
    }
}
