// Stand-in for com.google.android.gms.maps.model.TileOverlay of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * Tiles drawn over a map; only a map (none here) makes one.
 */
public final class TileOverlay {

    private TileOverlay() {
    }

    public void remove() {
        throw new UnsupportedOperationException("No Google map without Google Play services.");
    }
}
