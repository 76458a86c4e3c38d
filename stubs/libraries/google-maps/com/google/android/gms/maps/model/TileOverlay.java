// Stand-in for com.google.android.gms.maps.model.TileOverlay of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Tiles over a map (GoogleMap#addTileOverlay), from its provider; none is fetched or drawn.
 * remove takes it off.
 */
public final class TileOverlay {

    private final List<Object> map;
    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options, List<Object> map) {
        this.map = map;
        tileProvider = options.tileProvider;
    }

    public void remove() {
        map.remove(this);
    }
}
