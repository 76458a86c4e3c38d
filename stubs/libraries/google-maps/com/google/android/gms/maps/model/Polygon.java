// Stand-in for com.google.android.gms.maps.model.Polygon of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A polygon drawn on a map; only a map (none here) makes one.
 */
public final class Polygon {

    private Polygon() {
    }

    public void remove() {
        throw new UnsupportedOperationException("No Google map without Google Play services.");
    }
}
