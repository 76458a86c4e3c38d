// Stand-in for com.google.android.gms.maps.model.Tile of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * One map tile image (encoded bytes) of the given pixel size.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
