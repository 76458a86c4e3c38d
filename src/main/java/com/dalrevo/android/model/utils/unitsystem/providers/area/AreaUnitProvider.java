package com.dalrevo.android.model.utils.unitsystem.providers.area;

/**
 * Converts areas from square meters, the unit the app keeps, to the unit shown to the user.
 */
public final class AreaUnitProvider {
    public static final AreaUnitProvider SQUARE_METERS = new AreaUnitProvider("m²", 1.0);
    /**
     * A foot is exactly 0.3048 m, so one square meter is about 10.764 ft²; 100 m² gives about
     * 1076.4 ft².
     */
    public static final AreaUnitProvider SQUARE_FEET = new AreaUnitProvider("ft²", 1 / (0.3048 * 0.3048));

    private final String defLetter;
    private final double unitsPerSquareMeter;

    private AreaUnitProvider(String defLetter, double unitsPerSquareMeter) {
        this.defLetter = defLetter;
        this.unitsPerSquareMeter = unitsPerSquareMeter;
    }

    public String getDefLetter() {
        return defLetter;
    }

    public double getFromSquareMeters(double squareMeters) {
        return squareMeters * unitsPerSquareMeter;
    }
}
