package com.dalrevo.android.model.utils.unitsystem.providers.temperature;

/**
 * Converts temperatures from degrees Celsius, the unit the app keeps, to the unit shown to the
 * user.
 */
public final class TemperatureUnitProvider {
    /**
     * Scale 1 and offset 0 leave the value unchanged.
     */
    public static final TemperatureUnitProvider CELSIUS = new TemperatureUnitProvider("°C", 1.0, 0.0);
    /**
     * Fahrenheit is Celsius × 1.8 + 32: 20 °C gives 68 °F, and -40 stays -40.
     */
    public static final TemperatureUnitProvider FAHRENHEIT = new TemperatureUnitProvider("°F", 1.8, 32.0);

    private final String defLetter;
    private final double scale;
    private final double offset;

    private TemperatureUnitProvider(String defLetter, double scale, double offset) {
        this.defLetter = defLetter;
        this.scale = scale;
        this.offset = offset;
    }

    public String getDefLetter() {
        return defLetter;
    }

    public double getFromCelsius(double celsius) {
        return celsius * scale + offset;
    }
}
