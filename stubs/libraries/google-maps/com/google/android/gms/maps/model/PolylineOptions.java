// Stand-in for com.google.android.gms.maps.model.PolylineOptions of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new line looks like.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    /**
     * Colour and width start at 0, unlike Google Maps: black, 10 px.
     */
    int color;
    float width;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
