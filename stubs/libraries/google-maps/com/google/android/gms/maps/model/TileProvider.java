// Stand-in for com.google.android.gms.maps.model.TileProvider of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * Supplies the tile at x, y and zoom z; NO_TILE when there is none.
 */
public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int z);
}
