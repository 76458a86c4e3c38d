// Stand-in for com.google.android.gms.maps.model.PolygonOptions of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new polygon looks like.
 */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int fillColor;
    /**
     * Colours and width start at 0, unlike Google Maps: black 10 px stroke.
     */
    int strokeColor;
    float strokeWidth;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
