/*
 * Defines storage for v1 elevation data: source metadata, and terrain tiles keyed by server URI,
 * metadata and tile northing and easting. Both getters may return null when nothing is held.
 * `ElevationV1Resolver` reads metadata first and then the tiles it needs.
 */
package com.dalrevo.android.vsm.services.spatial.v1;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;

import java.io.IOException;

public interface ElevationV1TileRepository {

    void storeMetadata(@NonNull String geoServerUri, @NonNull ElevationSourceMetadata metadata) throws IOException;

    void storeTile(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            int tileNorthing,
            int tileEasting,
            @NonNull byte[] data) throws IOException;

    @Nullable
    ElevationSourceMetadata getSourceMetadata(@NonNull String geoServerUri, @NonNull String sourceName);

    /**
     * The returned grid is indexed by row first, then column.
     */
    @Nullable
    float[][] getElevationTerrainTile(
            @NonNull String geoServerUri, @NonNull ElevationSourceMetadata metadata,
            int tileNorthing, int tileEasting);
}
