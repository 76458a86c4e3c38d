// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Kept as given, unlike Google Maps, which clamps latitude into -90..90 and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
