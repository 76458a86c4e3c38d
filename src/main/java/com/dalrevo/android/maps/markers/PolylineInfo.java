/*
 * Map line description with a fixed colour and width.
 */
package com.dalrevo.android.maps.markers;

import com.dalrevo.android.model.coordinate.LatLong;

import java.util.ArrayList;
import java.util.List;

/**
 * A line drawn through points in the given colour and width.
 */
public class PolylineInfo {

    private final List<LatLong> points = new ArrayList<>();
    private final int color;
    private final float width;

    public PolylineInfo(List<LatLong> points, int color, float width) {
        // The points are copied, so later edits to the caller's list do not change the line.
        // getPoints still hands out this internal list, so edits made through it do. A null list
        // throws NullPointerException.
        this.points.addAll(points);
        this.color = color;
        this.width = width;
    }

    public List<LatLong> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
