// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A marker drawn on a map; only a map (none here) makes one.
 */
public final class Marker {

    private Marker() {
    }

    private static UnsupportedOperationException noMap() {
        return new UnsupportedOperationException("No Google map without Google Play services.");
    }

    public void setPosition(LatLng position) {
        throw noMap();
    }

    public void setTitle(String title) {
        throw noMap();
    }

    public void setRotation(float rotation) {
        throw noMap();
    }

    public void setVisible(boolean visible) {
        throw noMap();
    }

    public void remove() {
        throw noMap();
    }
}
