// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map (GoogleMap#addPolyline), with its points, colour and width; remove takes it off.
 */
public final class Polyline {

    private final List<Object> map;
    private List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
