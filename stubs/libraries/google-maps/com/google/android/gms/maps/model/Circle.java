// Stand-in for com.google.android.gms.maps.model.Circle of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a map (GoogleMap#addCircle), with its values; remove takes it off.
 */
public final class Circle {

    private final List<Object> map;
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private boolean visible;

    public Circle(CircleOptions options, List<Object> map) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void remove() {
        map.remove(this);
    }
}
