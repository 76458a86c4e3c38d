// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A line drawn on a map; only a map (none here) makes one.
 */
public final class Polyline {

    private Polyline() {
    }

    public void setPoints(List<LatLng> points) {
        throw new UnsupportedOperationException("No Google map without Google Play services.");
    }

    public void remove() {
        throw new UnsupportedOperationException("No Google map without Google Play services.");
    }
}
