// Stand-in for com.google.android.gms.maps.model.Circle of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A circle drawn on a map; only a map (none here) makes one.
 */
public final class Circle {

    private Circle() {
    }

    private static UnsupportedOperationException noMap() {
        return new UnsupportedOperationException("No Google map without Google Play services.");
    }

    public void setVisible(boolean visible) {
        throw noMap();
    }

    public void setFillColor(int color) {
        throw noMap();
    }

    public void setStrokeColor(int color) {
        throw noMap();
    }

    public void setStrokeWidth(float width) {
        throw noMap();
    }

    public void setRadius(double radius) {
        throw noMap();
    }

    public void setCenter(LatLng center) {
        throw noMap();
    }

    public void remove() {
        throw noMap();
    }
}
