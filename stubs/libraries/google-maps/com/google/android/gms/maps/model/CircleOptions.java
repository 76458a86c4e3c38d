// Stand-in for com.google.android.gms.maps.model.CircleOptions of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * What a new circle looks like.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;
    /**
     * Stroke colour and width start at 0, unlike Google Maps: black, 10 px.
     */
    int strokeColor;
    float strokeWidth;
    boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
