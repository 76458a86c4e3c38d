/*
 * Estimates elevation at a point by bilinear interpolation between the four v1 cell centers that
 * surround it. Metadata comes from the repository, and `ElevationIndex` gives the point's tile. A
 * half-cell shift picks the upper-left cell of the 2×2 block, and each corner is read through
 * `getRawElevation`, possibly from a neighbouring tile. Missing metadata yields NaN, and a missing
 * tile makes that corner NaN.
 */
package com.dalrevo.android.vsm.services.spatial.v1;

import androidx.annotation.NonNull;

import com.dalrevo.android.vsm.services.spatial.ElevationResolver;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.util.Angles;
import com.dalrevo.android.vsm.services.spatial.util.BilinearInterpolator;
import com.dalrevo.common.Preconditions;

public class ElevationV1Resolver implements ElevationResolver {

    private final ElevationV1TileRepository tileRepository;

    public ElevationV1Resolver(ElevationV1TileRepository tileRepository) {
        this.tileRepository = tileRepository;
    }

    /**
     * Reads one sample from the stored grid for the given tile, returning NaN when the repository
     * has no tile. A grid of at most 2×2 whose size does not hold the requested pixel yields its
     * first sample instead.
     */
    private Float getRawElevation(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            int tileNorthing, int tileEasting,
            int pixelRow, int pixelColumn) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(metadata);

        float[][] elevationSource =
                tileRepository.getElevationTerrainTile(geoServerUri, metadata, tileNorthing, tileEasting);
        if (elevationSource == null) {
            return Float.NaN;
        } else {
            if (pixelRow < elevationSource.length && pixelColumn < elevationSource[pixelRow].length ||
                    elevationSource.length > 2 || elevationSource[0].length > 2) {
                return elevationSource[pixelRow][pixelColumn];
            } else {
                return elevationSource[0][0];
            }
        }
    }

    @Override
    public Float getElevation(@NonNull ElevationSource source, double latitude, double longitude) {
        Preconditions.checkNotNull(source);

        String geoServerUri = source.getGeoServerUri();
        String sourceName = source.getName();
        ElevationSourceMetadata metadata =
                tileRepository.getSourceMetadata(geoServerUri, sourceName);

        if (metadata == null) {
            return Float.NaN;
        }

        // Calculate pixel index
        double tileAngle = 2.0 * Math.PI /
                (metadata.getWgsTileMaxEasting() - metadata.getWgsTileMinEasting() + 1);
        double cellAngle = tileAngle / metadata.getWgsTileResolution();
        // These are in-tile positions: longitude from the tile's left edge and latitude down from
        // its upper edge. They match the measure `ElevationIndex.of` uses for rows and columns,
        // and they are the values the corner centers below are compared against.
        double longitudeFromOrigin = Angles.mod(
                longitude - Math.toRadians(metadata.getOriginLongitude()), tileAngle);
        double latitudeFromOrigin = tileAngle - Angles.mod(
                latitude - Math.toRadians(metadata.getOriginLatitude()), tileAngle);

        ElevationIndex index = ElevationIndex.of(metadata, latitude, longitude);

        // Samples sit at cell centers, so moving back half a cell finds the cell whose center is
        // at or before the point. A point 0.3 cells into column 0 gives floor(-0.2) = -1, so the
        // left corners lie in the previous column, which may be in the neighbouring tile.
        double gridJitter = 0.5;
        int pixelRowOffset = (int) Math.floor(
                (latitudeFromOrigin - gridJitter * cellAngle) / cellAngle);
        int pixelColumnOffset = (int) Math.floor(
                (longitudeFromOrigin - gridJitter * cellAngle) / cellAngle);

        // Offsets are applied from pixel (0,0) of the point's tile, so an offset of -1 or of the
        // full resolution moves into the adjacent tile.
        ElevationIndex regionOrigin =
                new ElevationIndex(index.getTileNorthing(), index.getTileEasting(), 0, 0)
                        .offset(metadata, pixelRowOffset, pixelColumnOffset);

        double[] elevationData = new double[4];
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                ElevationIndex ni = regionOrigin.offset(metadata, i, j);
                Float elevation = getRawElevation(
                        geoServerUri, metadata,
                        ni.getTileNorthing(), ni.getTileEasting(),
                        ni.getPixelRow(), ni.getPixelColumn());
                if (elevation == null) {
                    return null;
                }
                // Layout is [0] = (row, col), [1] = (row, col+1), [2] = (row+1, col) and [3] =
                // (row+1, col+1), with `i` stepping rows and `j` stepping columns.
                elevationData[i * 2 + j] = elevation;
            }
        }

        BilinearInterpolator interpolator = new BilinearInterpolator();

        double x = longitudeFromOrigin;
        double y = latitudeFromOrigin;
        // Corner centers are in the same in-tile angle units as `x` and `y`. In the example above,
        // `pixelColumnOffset` -1 gives `x1` = -0.5 cells and `x2` = 0.5 cells, which brackets `x`
        // = 0.3 cells.
        double x1 = (pixelColumnOffset + 0.5) * cellAngle;
        double y1 = (pixelRowOffset + 0.5) * cellAngle;
        double x2 = (pixelColumnOffset + 1.5) * cellAngle;
        double y2 = (pixelRowOffset + 1.5) * cellAngle;

        double elevation = interpolator.interpolate(x, y, elevationData, x1, y1, x2, y2);

        return (float) elevation;
    }
}
