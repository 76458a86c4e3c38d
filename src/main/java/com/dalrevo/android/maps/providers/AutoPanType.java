package com.dalrevo.android.maps.providers;

/**
 * Specifies the way the map location is displayed on the screen
 * USER - location is not displayed at the center
 * VEHICLE - location is being displayed at the center of the map
 * DISABLED - markers/locations are not displayed on the map
 */
public enum AutoPanType {
    // location is not displayed at the center
    USER,
    // location is being displayed at the center of the map/area
    VEHICLE,
    // markers are not (LocationAware interface markers) displayed on the map
    DISABLED
}
