package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLong;

import java.util.Collections;
import java.util.List;

/**
 * The ground area the camera sees, as the corners of a polygon.
 */
public class FootPrint {
    private final List<LatLong> vertices;

    public FootPrint(List<LatLong> vertices) {
        // The unmodifiable list is a view, so later changes to the given list still show through.
        this.vertices = Collections.unmodifiableList(vertices);
    }

    public List<LatLong> getVertices() {
        return vertices;
    }
}
