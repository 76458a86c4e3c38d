/*
 * Maps a unit system setting to the string resource for its display title.
 */
package com.dalrevo.android.shared.utils;

import androidx.annotation.NonNull;

import com.dalrevo.android.model.utils.unitsystem.UnitSystemType;
import com.dalrevo.android.shared.R;

public final class ResUtils {

    /**
     * IMPERIAL_MPH, IMPERIAL and METRIC_KMH get their own entries; any other value, including
     * null, falls through to the plain metric title.
     */
    public static int getUnitSystemTypeTitle(@NonNull UnitSystemType unitSystemType) {
        if (UnitSystemType.IMPERIAL_MPH == unitSystemType)
            return R.string.sa_unit_system_entry_imperial_mph;
        if (UnitSystemType.IMPERIAL == unitSystemType)
            return R.string.sa_unit_system_entry_imperial;
        if (UnitSystemType.METRIC_KMH == unitSystemType)
            return R.string.sa_unit_system_entry_metric_km;
        return R.string.sa_unit_system_entry_metric;
    }

    private ResUtils() {
        // prevent instantiation
    }
}
