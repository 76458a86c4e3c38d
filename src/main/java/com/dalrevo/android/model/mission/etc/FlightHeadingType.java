/*
 * Two heading options, YAW_AT_WP and POI_BETWEEN_WP, as plain constants.
 */
package com.dalrevo.android.model.mission.etc;

public enum FlightHeadingType {
    YAW_AT_WP,
    POI_BETWEEN_WP
}
