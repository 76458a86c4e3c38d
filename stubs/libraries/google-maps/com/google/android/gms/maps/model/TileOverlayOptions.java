// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * The tiles a new overlay draws.
 */
public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
