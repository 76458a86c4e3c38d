/*
 * Checks that UnitSystemManager turns a UnitSystemType into a UnitSystem whose length, speed, area
 * and temperature providers carry the expected unit letters and conversion factors. Robolectric
 * supplies the Application that BaseAppPrefs needs to read the stored unit type. With nothing
 * stored the type reads as metric, and writing the enum preference switches it to imperial with
 * miles per hour.
 */
package com.dalrevo.android.model.utils.unitsystem;

import static org.junit.Assert.assertEquals;

import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.systems.UnitSystem;
import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitSystemManagerTest {

    @Test
    public void theUnitPreferenceSwitchesTheProviders() {
        final BaseAppPrefs prefs = new BaseAppPrefs(RuntimeEnvironment.getApplication());
        // With no stored value, the preference gives a system whose length letter is metres.
        assertEquals("m", UnitSystemManager.getUnitSystem(prefs.getUnitSystemType()).getLengthUnitProvider().getDefLetter());

        // Writes the enum straight under the key BaseAppPrefs reads, so the next getUnitSystemType
        // call returns IMPERIAL_MPH.
        PrefsUtils.setEnum(prefs.prefs, BaseAppPrefs.PREF_UNIT_SYSTEM_TYPE_KEY, UnitSystemType.IMPERIAL_MPH);
        final UnitSystem system = UnitSystemManager.getUnitSystem(prefs.getUnitSystemType());
        assertEquals("ft", system.getLengthUnitProvider().getDefLetter());
        assertEquals("mph", system.getSpeedUnitProvider().getDefLetter());
        assertEquals("°F", system.getTemperatureUnitProvider().getDefLetter());
    }

    @Test
    public void lengthConversions() {
        final LengthUnitProvider feet = UnitSystemManager.getUnitSystem(UnitSystemType.IMPERIAL).getLengthUnitProvider();
        // 100 m times about 3.28084 ft per metre gives about 328.084 ft. Converting back must
        // return 100 to within 1e-9.
        assertEquals(328.084, feet.getFromMeters(100), 0.001);
        assertEquals(100, feet.toMeters(feet.getFromMeters(100)), 1e-9);
        // A null type falls back to a system whose length provider leaves metres unchanged: 42 in,
        // 42 out.
        assertEquals(42, UnitSystemManager.getUnitSystem(null).getLengthUnitProvider().getFromMeters(42), 0);
    }

    @Test
    public void speedConversions() {
        final SpeedUnitProvider kmh = UnitSystemManager.getUnitSystem(UnitSystemType.METRIC_KMH).getSpeedUnitProvider();
        // 10 m/s times 3.6 gives 36 km/h, and 36 divided by 3.6 gives 10 back.
        assertEquals(36, kmh.getFromMetersPerSecond(10), 1e-9);
        assertEquals(10, kmh.toMetersPerSecond(36), 1e-9);
        final SpeedUnitProvider mph = UnitSystemManager.getUnitSystem(UnitSystemType.IMPERIAL_MPH).getSpeedUnitProvider();
        // 10 m/s is about 22.369 mph. Plain IMPERIAL measures speed in feet per second instead: 10
        // times 3.28084 is about 32.808.
        assertEquals(22.369, mph.getFromMetersPerSecond(10), 0.001);
        final SpeedUnitProvider fps = UnitSystemManager.getUnitSystem(UnitSystemType.IMPERIAL).getSpeedUnitProvider();
        assertEquals(32.808, fps.getFromMetersPerSecond(10), 0.001);
    }

    @Test
    public void areaAndTemperatureConversions() {
        final UnitSystem imperial = UnitSystemManager.getUnitSystem(UnitSystemType.IMPERIAL);
        // One square metre is about 10.7639 square feet.
        assertEquals(10.7639, imperial.getAreaUnitProvider().getFromSquareMeters(1), 0.0001);
        // Fahrenheit is C times 9/5 plus 32, so 100 °C gives 212. At -40 the two scales agree.
        assertEquals(212, imperial.getTemperatureUnitProvider().getFromCelsius(100), 1e-9);
        assertEquals(-40, imperial.getTemperatureUnitProvider().getFromCelsius(-40), 1e-9);
    }
}
