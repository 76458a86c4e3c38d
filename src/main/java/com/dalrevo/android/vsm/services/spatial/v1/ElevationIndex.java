/*
 * Locates a geographic point in a grid of equal-angle square tiles, each split into a square grid
 * of cells, and steps from one cell to another across tile edges. `of()` derives tile numbers and
 * the in-tile row and column from the source metadata. `offset()` moves by whole cells, carrying
 * row and column overflow into the tile numbers and wrapping easting within the metadata's easting
 * range. Instances are immutable, and `equals` and `hashCode` both use all four coordinates.
 */
package com.dalrevo.android.vsm.services.spatial.v1;

import androidx.annotation.NonNull;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.util.Angles;
import com.dalrevo.common.Preconditions;

public class ElevationIndex {

    private final int tileNorthing;
    private final int tileEasting;
    private final int pixelRow;
    private final int pixelColumn;

    public ElevationIndex(
            int tileNorthing, int tileEasting,
            int pixelRow, int pixelColumn) {
        this.tileNorthing = tileNorthing;
        this.tileEasting = tileEasting;
        this.pixelRow = pixelRow;
        this.pixelColumn = pixelColumn;
    }

    public static ElevationIndex of(
            @NonNull ElevationSourceMetadata metadata,
            double latitude,
            double longitude) {
        Preconditions.checkNotNull(metadata);

        // Calculate pixel index
        double tileAngle = 2.0 * Math.PI /
                (metadata.getWgsTileMaxEasting() - metadata.getWgsTileMinEasting() + 1);
        double cellAngle = tileAngle / metadata.getWgsTileResolution();
        // Latitude and longitude arrive in radians, since the origin is converted with `toRadians`
        // before subtracting.
        double longitudeFromOrigin = Angles.wrapToPi(
                longitude - Math.toRadians(metadata.getOriginLongitude()));
        double latitudeFromOrigin = Angles.wrapToPi(
                latitude - Math.toRadians(metadata.getOriginLatitude()));

        // `floor` rather than a cast keeps negative offsets in the right tile: an offset of -0.5
        // tile gives -1, where truncation would give 0.
        int tileNorthing = (int) Math.floor(latitudeFromOrigin / tileAngle);
        int tileEasting = (int) Math.floor(longitudeFromOrigin / tileAngle);

        double longitudeFromTileOrigin = Angles.mod(longitudeFromOrigin, tileAngle);
        // Subtracting from `tileAngle` measures latitude down from the tile's upper edge, so row 0
        // is the row nearest the upper latitude edge and rows increase toward lower latitude.
        double latitudeFromTileOrigin = tileAngle - Angles.mod(latitudeFromOrigin, tileAngle);

        int pixelRow = (int) Math.floor(latitudeFromTileOrigin / cellAngle);
        int pixelColumn = (int) Math.floor(longitudeFromTileOrigin / cellAngle);

        return new ElevationIndex(tileNorthing, tileEasting, pixelRow, pixelColumn);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ElevationIndex that = (ElevationIndex) o;

        if (tileNorthing != that.tileNorthing) {
            return false;
        }
        if (tileEasting != that.tileEasting) {
            return false;
        }
        if (pixelRow != that.pixelRow) {
            return false;
        }
        return pixelColumn == that.pixelColumn;
    }

    @Override
    public int hashCode() {
        int result = tileNorthing;
        result = 31 * result + tileEasting;
        result = 31 * result + pixelRow;
        result = 31 * result + pixelColumn;
        return result;
    }

    public int getTileNorthing() {
        return tileNorthing;
    }

    public int getTileEasting() {
        return tileEasting;
    }

    public int getPixelRow() {
        return pixelRow;
    }

    public int getPixelColumn() {
        return pixelColumn;
    }

    /**
     * Rows count toward lower latitude, so a row that runs past the tile lowers the northing,
     * while a column that runs past it raises the easting. With resolution 100, row -1 gives
     * floor(-0.01) = -1, so northing rises by 1 and row becomes 99; column 105 gives easting +1
     * and column 5. Northing is not wrapped.
     */
    public ElevationIndex offset(
            @NonNull ElevationSourceMetadata metadata,
            int pixelRowOffset,
            int pixelColumnOffset) {
        Preconditions.checkNotNull(metadata);

        int tileNorthing = this.tileNorthing;
        int tileEasting = this.tileEasting;
        int pixelRow = this.pixelRow + pixelRowOffset;
        int pixelColumn = this.pixelColumn + pixelColumnOffset;
        int tileResolution = metadata.getWgsTileResolution();

        if (pixelRow < 0 || pixelRow >= tileResolution) {
            int tileOffsetNorthing = (int) Math.floor((double) pixelRow / tileResolution);
            tileNorthing -= tileOffsetNorthing;
            pixelRow -= tileOffsetNorthing * tileResolution;
        }

        if (pixelColumn < 0 || pixelColumn >= tileResolution) {
            int tileOffsetEasting = (int) Math.floor((double) pixelColumn / tileResolution);
            tileEasting += tileOffsetEasting;
            pixelColumn -= tileOffsetEasting * tileResolution;
        }

        int minEasting = metadata.getWgsTileMinEasting();
        int maxEasting = metadata.getWgsTileMaxEasting();

        if (tileEasting < minEasting || tileEasting > maxEasting) {
            int tileCount = maxEasting - minEasting + 1;
            // Wraps modulo the tile count into [min, max]. For example, with min -180 and max 179
            // (360 tiles), easting 180 gives -180 + 360 - 1*360 = -180.
            tileEasting =
                    minEasting +
                            (tileEasting - minEasting) -
                            (int) Math.floor((double) (tileEasting - minEasting) / tileCount) * tileCount;
        }

        return new ElevationIndex(tileNorthing, tileEasting, pixelRow, pixelColumn);
    }

    @NonNull
    @Override
    public String toString() {
        // Hemisphere letters come from the sign. For example, northing 3, easting -12, row 5,
        // column 7 prints N3W12[5,7].
        return
                (tileNorthing < 0 ? "S" : "N") + Math.abs(tileNorthing) +
                        (tileEasting < 0 ? "W" : "E") + Math.abs(tileEasting) +
                        "[" + pixelRow + "," + pixelColumn + "]";
    }
}
