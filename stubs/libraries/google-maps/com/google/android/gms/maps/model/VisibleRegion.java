// Stand-in for com.google.android.gms.maps.model.VisibleRegion of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * The four corners of the part of the map on screen.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
