/*
 * Estimates elevation from one tile of a Web Mercator pyramid at the metadata's base level. The
 * point, in radians, is projected onto the unit square, and its base-level tile is fetched. The
 * fractional position is then mapped onto the tile's grid, whose edge samples lie on the tile
 * borders, and the four surrounding samples are interpolated bilinearly. Missing metadata, a
 * missing base level or a missing tile each yield null.
 */
package com.dalrevo.android.vsm.services.spatial.v2;

import androidx.annotation.NonNull;

import com.dalrevo.android.math.VectorN;
import com.dalrevo.android.vsm.services.spatial.ElevationResolver;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.util.Angles;
import com.dalrevo.android.vsm.services.spatial.util.BilinearInterpolator;
import com.dalrevo.common.Preconditions;

import timber.log.Timber;

public class ElevationV2Resolver implements ElevationResolver {

    private final ElevationV2TileRepository tileRepository;

    public ElevationV2Resolver(ElevationV2TileRepository tileRepository) {
        this.tileRepository = tileRepository;
    }

    @Override
    public Float getElevation(@NonNull ElevationSource source, double latitude, double longitude) {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(source.getGeoServerUri());

        String geoServerUri = source.getGeoServerUri();
        String sourceName = source.getName();

        ElevationSourceMetadata metadata =
                tileRepository.getSourceMetadata(geoServerUri, sourceName);
        if (metadata == null) {
            Timber.w("Elevation source metadata is null for GeoServer (name=%s, uri=%s)", sourceName, geoServerUri);
            return null;
        }

        if (metadata.getPyramidBaseLevel() == null) {
            Timber.w("Pyramid base level not specified in the elevation source metadata.");
            return null;
        }

        VectorN p = WebMercator.project(latitude, longitude);
        TileIndex baseLevelTileIndex = TileIndex.of(metadata.getPyramidBaseLevel(), p.x(), p.y());

        float[][] tileData = tileRepository.getElevationPyramidTile(geoServerUri, metadata, baseLevelTileIndex);
        if (tileData == null) {
            return null;
        }

        int tileHeight = tileData.length;
        int tileWidth = tileHeight > 0 ? tileData[0].length : 0;

        // A grid of at most 2×2 is treated as flat and answered with its first sample.
        if (tileHeight <= 2 && tileWidth <= 2) {
            return tileData[0][0];
        }

        int baseTileCount = TileIndex.levelSize(baseLevelTileIndex.level());

        // Tile borders coincide with the first and last samples, hence width - 1 intervals. For
        // example, at level 2 (4 tiles), `p.x` = 0.6 gives 2.4, so the point is in tile x = 2 at
        // fraction 0.4; a width of 257 gives `xx` = 102.4, so interpolation runs between columns
        // 102 and 103.
        double xx = (p.x() * baseTileCount - baseLevelTileIndex.x()) * (tileWidth - 1);
        double yy = (p.y() * baseTileCount - baseLevelTileIndex.y()) * (tileHeight - 1);

        int xi = (int) Math.floor(xx);
        int yi = (int) Math.floor(yy);

        double[] elevationData = new double[4];
        // Rows follow projected y, which grows toward lower latitude, and the corner order matches
        // the v1 resolver: top-left, top-right, bottom-left, bottom-right.
        elevationData[0] = tileData[yi][xi];
        elevationData[1] = tileData[yi][xi + 1];
        elevationData[2] = tileData[yi + 1][xi];
        elevationData[3] = tileData[yi + 1][xi + 1];

        BilinearInterpolator interpolator = new BilinearInterpolator();

        double x = xx;
        double y = yy;
        double x1 = xi;
        double y1 = yi;
        double x2 = xi + 1;
        double y2 = yi + 1;

        double elevation = interpolator.interpolate(x, y, elevationData, x1, y1, x2, y2);

        return (float) elevation;
    }

    private static class WebMercator {

        /**
         * atan(sinh π), about 85.05° in radians, is the latitude at which Mercator y reaches the
         * square's edge.
         */
        public static double MAX_LATITUDE =
                Math.atan(Math.sinh(Math.PI));

        public static VectorN project(double latitude, double longitude) {
            if (longitude < -Math.PI || longitude >= Math.PI) {
                longitude = Angles.wrapToPi(longitude);
            }

            // Maps longitude -π to 0, 0 to 0.5, and values just below π toward 1.
            double x = (longitude + Math.PI) / (2.0 * Math.PI);
            double y;

            double lat = Math.abs(latitude);
            if (lat > MAX_LATITUDE) {
                throw new IllegalArgumentException(
                        "Cannot project point (lat: " + latitude + ", lon: " + longitude + ")");
            }

            double sin = Math.sin(latitude);
            // Gives 0.5 at the equator, falling toward 0 to the north and rising toward 1 to the
            // south.
            y = 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);

            // Clamps y to just below 1 so `TileIndex.of` never gets v = 1, which at level 2 would
            // give y = 4 and be rejected by the constructor.
            y = Math.min(Math.nextAfter(1.0, Double.NEGATIVE_INFINITY), Math.max(0.0, y));

            return new VectorN(x, y);
        }
    }
}
