/*
 * Maps a chosen UnitSystemType to one of four UnitSystem instances, each built once when the class
 * loads, so a given type always gets the same shared object. The two metric systems share meters,
 * square meters and Celsius and differ only in speed (m/s or km/h). The two imperial systems share
 * feet, square feet and Fahrenheit and differ only in speed (ft/s or mph).
 */
package com.dalrevo.android.model.utils.unitsystem;

import com.dalrevo.android.model.utils.unitsystem.providers.area.AreaUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.temperature.TemperatureUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.systems.UnitSystem;

public final class UnitSystemManager {
    private static final UnitSystem METRIC = new UnitSystem(LengthUnitProvider.METERS,
            SpeedUnitProvider.METERS_PER_SECOND, AreaUnitProvider.SQUARE_METERS, TemperatureUnitProvider.CELSIUS);
    private static final UnitSystem METRIC_KMH = new UnitSystem(LengthUnitProvider.METERS,
            SpeedUnitProvider.KILOMETERS_PER_HOUR, AreaUnitProvider.SQUARE_METERS, TemperatureUnitProvider.CELSIUS);
    private static final UnitSystem IMPERIAL = new UnitSystem(LengthUnitProvider.FEET,
            SpeedUnitProvider.FEET_PER_SECOND, AreaUnitProvider.SQUARE_FEET, TemperatureUnitProvider.FAHRENHEIT);
    private static final UnitSystem IMPERIAL_MPH = new UnitSystem(LengthUnitProvider.FEET,
            SpeedUnitProvider.MILES_PER_HOUR, AreaUnitProvider.SQUARE_FEET, TemperatureUnitProvider.FAHRENHEIT);

    private UnitSystemManager() {
    }

    /**
     * The providers of the given system; null gives the metric system, the app default.
     */
    public static UnitSystem getUnitSystem(UnitSystemType type) {
        if (type == null) {
            return METRIC;
        }
        // METRIC shares the default branch, so any type without its own case is also shown in
        // metric units instead of failing.
        switch (type) {
            case METRIC_KMH:
                return METRIC_KMH;
            case IMPERIAL:
                return IMPERIAL;
            case IMPERIAL_MPH:
                return IMPERIAL_MPH;
            case METRIC:
            default:
                return METRIC;
        }
    }
}
