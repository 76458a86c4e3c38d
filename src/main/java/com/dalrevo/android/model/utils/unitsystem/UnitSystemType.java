package com.dalrevo.android.model.utils.unitsystem;

/**
 * The unit systems a user can choose; stored by name under the preference
 * "pref_unit_system_type_key".
 */
public enum UnitSystemType {
    /** Meters and meters per second. */
    METRIC,
    /** Meters and kilometers per hour. */
    METRIC_KMH,
    /** Feet and feet per second. */
    IMPERIAL,
    /** Feet and miles per hour. */
    IMPERIAL_MPH
}
