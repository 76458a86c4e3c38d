// Stand-in for com.google.android.gms.maps.model.Polygon of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on a map (GoogleMap#addPolygon), with its points and colours; remove takes it off.
 */
public final class Polygon {

    private final List<Object> map;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options, List<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public void remove() {
        map.remove(this);
    }
}
