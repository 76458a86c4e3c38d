/*
 * Defines storage for v2 pyramid data: source metadata, and tiles addressed by a `TileIndex`. Both
 * getters may return null. `storeTile` takes the tile position as height then width, which the
 * implementation turns into the index's y and x.
 */
package com.dalrevo.android.vsm.services.spatial.v2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;

import java.io.IOException;

public interface ElevationV2TileRepository {

    void storeMetadata(@NonNull String geoServerUri, @NonNull ElevationSourceMetadata metadata) throws IOException;

    void storeTile(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            int tileIndexHeight,
            int tileIndexWidth,
            @NonNull byte[] tileBuffer) throws IOException;

    @Nullable
    ElevationSourceMetadata getSourceMetadata(@NonNull String geoServerUri, @NonNull String sourceName);

    @Nullable
    float[][] getElevationPyramidTile(
            @NonNull String geoServerUri, @NonNull ElevationSourceMetadata metadata,
            @NonNull TileIndex tileIndex);
}
