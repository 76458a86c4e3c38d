/*
 * Groups the length, speed, area and temperature providers that one unit system shows values in;
 * callers pick the provider for a quantity and convert through it. All four fields are final and
 * set only by the constructor, so a system never changes after it is built.
 */
package com.dalrevo.android.model.utils.unitsystem.systems;

import com.dalrevo.android.model.utils.unitsystem.providers.area.AreaUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.temperature.TemperatureUnitProvider;

/**
 * The display units of one unit system.
 */
public final class UnitSystem {
    private final LengthUnitProvider lengthUnitProvider;
    private final SpeedUnitProvider speedUnitProvider;
    private final AreaUnitProvider areaUnitProvider;
    private final TemperatureUnitProvider temperatureUnitProvider;

    /**
     * Arguments are stored as given, with no checks, so any mix of providers is allowed, for
     * example feet with km/h. UnitSystemManager builds its four shared systems through this
     * constructor.
     */
    public UnitSystem(LengthUnitProvider lengthUnitProvider, SpeedUnitProvider speedUnitProvider,
                      AreaUnitProvider areaUnitProvider, TemperatureUnitProvider temperatureUnitProvider) {
        this.lengthUnitProvider = lengthUnitProvider;
        this.speedUnitProvider = speedUnitProvider;
        this.areaUnitProvider = areaUnitProvider;
        this.temperatureUnitProvider = temperatureUnitProvider;
    }

    public LengthUnitProvider getLengthUnitProvider() {
        return lengthUnitProvider;
    }

    public SpeedUnitProvider getSpeedUnitProvider() {
        return speedUnitProvider;
    }

    public AreaUnitProvider getAreaUnitProvider() {
        return areaUnitProvider;
    }

    public TemperatureUnitProvider getTemperatureUnitProvider() {
        return temperatureUnitProvider;
    }
}
