package com.dalrevo.android.model.mission;

/**
 * A home point asked for by the station: latitude and longitude in degrees, altitude above mean
 * sea level in metres or null when not given.
 */
public class HomeLocation {
    public final double latitude;
    public final double longitude;
    /**
     * Boxed so null can mean not given; check for null before unboxing.
     */
    public final Double altitudeAmsl;

    public HomeLocation(double latitude, double longitude, Double altitudeAmsl) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeAmsl = altitudeAmsl;
    }
}
