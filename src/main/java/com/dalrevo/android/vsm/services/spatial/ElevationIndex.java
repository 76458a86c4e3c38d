/*
 * Identifies an elevation cell as a tile, given by northing and easting counts from the metadata
 * origin, plus a pixel row and column inside that tile. of() maps a latitude and longitude in
 * radians onto this grid using the tile count and resolution from ElevationSourceMetadata.
 * offset() moves by whole rows and columns, carrying into neighbouring tiles and wrapping easting
 * around the globe. Equality and hashing use all four numbers, so instances can serve as map keys.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.common.util.Preconditions;

import lombok.Getter;

class ElevationIndex {
    @Getter
    private final int tileNorthing;
    @Getter
    private final int tileEasting;
    @Getter
    private final int pixelRow;
    @Getter
    private final int pixelColumn;


    public ElevationIndex(int tileNorthing, int tileEasting, int pixelRow, int pixelColumn) {
        this.tileNorthing = tileNorthing;
        this.tileEasting = tileEasting;
        this.pixelRow = pixelRow;
        this.pixelColumn = pixelColumn;
    }

    public static ElevationIndex of(
            ElevationSourceMetadata sourceMetadata,
            double locationLatRad,
            double locationLngRad) {
        Preconditions.checkNotNull(sourceMetadata);

        // Tile angular size is a full circle divided by the number of easting tiles; with min -18
        // and max 17 there are 36 tiles of 2π/36 (10°), and a resolution of 100 gives 0.1° pixels.
        double tileSize = Angles.TWO_PI
                / (sourceMetadata.getWgsTileMaxEasting() - sourceMetadata.getWgsTileMinEasting() + 1);
        double zoomPixelSize = tileSize / sourceMetadata.getWgsTileResolution();

        // location relative to zoom origin
        double x = Angles.wrapToPi(locationLngRad - Math.toRadians(sourceMetadata.getOriginLongitude()));
        double y = Angles.wrapToPi(locationLatRad - Math.toRadians(sourceMetadata.getOriginLatitude()));

        // Floor sends negative offsets to negative tiles: y = -0.05 rad with 0.1745 rad tiles
        // gives northing -1 rather than 0.
        int northing = (int) Math.floor(y / tileSize);
        int easting = (int) Math.floor(x / tileSize);

        double tileX = Angles.mod(x, tileSize);
        // Rows count down from the tile's northern edge, so tileY is the distance below that edge;
        // with 0.1745 rad tiles and mod(y) = 0.1245, tileY = 0.05 and pixelRow = floor(0.05 /
        // 0.001745) = 28.
        double tileY = tileSize - Angles.mod(y, tileSize);

        int pixelRow = (int) Math.floor(tileY / zoomPixelSize);
        int pixelCol = (int) Math.floor(tileX / zoomPixelSize);

        return new ElevationIndex(northing, easting, pixelRow, pixelCol);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ElevationIndex tileIndex = (ElevationIndex) other;

        if (tileNorthing != tileIndex.tileNorthing) return false;
        if (tileEasting != tileIndex.tileEasting) return false;
        if (pixelRow != tileIndex.pixelRow) return false;
        return pixelColumn == tileIndex.pixelColumn;
    }

    @Override
    public int hashCode() {
        int result = tileNorthing;
        result = 31 * result + tileEasting;
        result = 31 * result + pixelRow;
        result = 31 * result + pixelColumn;
        return result;
    }

    /**
     * Finds a [row, col] cell from given elevation cell with given row/col offset.
     * The target cell can be a part of another tile.
     */
    public ElevationIndex offset(
            ElevationSourceMetadata sourceMetadata,
            int deltaRow,
            int deltaCol) {
        Preconditions.checkNotNull(sourceMetadata);

        int tileN = tileNorthing;
        int tileE = tileEasting;
        int pixN = pixelRow + deltaRow;
        int pixE = pixelColumn + deltaCol;

        // number of pixels along a tile side
        int tileResolution = sourceMetadata.getWgsTileResolution();

        // North/South
        if (pixN < 0 || pixN >= tileResolution) {
            int tileDeltaN = (int) Math.floor((double)pixN / tileResolution);
            tileN -= tileDeltaN;
            pixN -= tileDeltaN * tileResolution;
        }

        // East
        if (pixE < 0 || pixE >= tileResolution) {
            int tileDeltaE = (int) Math.floor((double)pixE / tileResolution);
            tileE += tileDeltaE;
            pixE -= tileDeltaE * tileResolution;
        }

        // wrap tile easting into the [min, max] easting range
        if (tileE < sourceMetadata.getWgsTileMinEasting()
                || tileE > sourceMetadata.getWgsTileMaxEasting()) {
            // Shifts easting to start at zero, takes a floor modulo and shifts back: with min -18
            // and max 17, tileE 18 becomes 36, then 0, then -18. Northing is not wrapped.
            int eastingCount = sourceMetadata.getWgsTileMaxEasting() - sourceMetadata.getWgsTileMinEasting() + 1;
            tileE -= sourceMetadata.getWgsTileMinEasting();
            tileE -= (int) Math.floor((double)tileE / eastingCount) * eastingCount;
            tileE += sourceMetadata.getWgsTileMinEasting();
        }

        return new ElevationIndex(tileN, tileE, pixN, pixE);
    }

    @Override
    public String toString() {
        // Formats as hemisphere letters plus absolute tile numbers, for example northing -2,
        // easting 5, row 10, column 20 gives S2E5[10,20]; zero counts print as N and E.
        return (tileNorthing < 0 ? "S" : "N") + Math.abs(tileNorthing)
                + (tileEasting < 0 ? "W" : "E") + Math.abs(tileEasting)
                + "[" + pixelRow + "," + pixelColumn + "]";
    }
}
