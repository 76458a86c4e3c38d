/*
 * Keeps v1 metadata and terrain tiles in a file cache rooted at a given directory.
 * `GeoServerPaths` builds each path from the server URI plus either a metadata key or tile
 * coordinates. The store methods pass `IOException` to the caller, while the read methods wrap it
 * in `RuntimeException`. Metadata is written under the path for `metadata.getAccess()` but read
 * under the path for the source name, so a read finds it only when those two values match.
 */
package com.dalrevo.android.vsm.services.spatial.v1;

import androidx.annotation.NonNull;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.util.ElevationCachingService;
import com.dalrevo.android.vsm.services.spatial.util.GeoServerPaths;
import com.dalrevo.common.Preconditions;

import java.io.File;
import java.io.IOException;

public class ElevationV1TileRepositoryImpl implements ElevationV1TileRepository {

    /**
     * One cache instance, rooted at the constructor's directory, serves every operation of this
     * repository.
     */
    protected final ElevationCachingService fileCachingService;

    public ElevationV1TileRepositoryImpl(File elevationTilesPath) {
        this.fileCachingService = new ElevationCachingService(elevationTilesPath);

    }

    @Override
    public void storeMetadata(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata) throws IOException {
        String metaPath = GeoServerPaths.getElevationSourceMetadataPath(geoServerUri, metadata.getAccess());
        fileCachingService.putMetaToDiskCache(metaPath, metadata);
    }

    @Override
    public void storeTile(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            int tileNorthing, int tileEasting,
            @NonNull byte[] data) throws IOException {
        String terrainPath = GeoServerPaths.getElevationTerrainTilePath(
                geoServerUri, metadata, tileNorthing, tileEasting);
        // Bytes are cached as given. Reads ask the cache for a decoded float grid.
        fileCachingService.putEncodedTileToDiskCache(terrainPath, data);
    }

    @Override
    public ElevationSourceMetadata getSourceMetadata(
            @NonNull String geoServerUri,
            @NonNull String sourceName) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotEmpty(sourceName);

        String metaPath = GeoServerPaths.getElevationSourceMetadataPath(geoServerUri, sourceName);
        try {
            return fileCachingService.getMetaFromDiskCache(metaPath);
        } catch (IOException e) {
            // The interface method declares no checked exception, so a cache read failure surfaces
            // as an unchecked exception rather than as null.
            throw new RuntimeException(e);
        }
    }

    @Override
    public float[][] getElevationTerrainTile(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            int tileNorthing, int tileEasting) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(metadata);

        String imagePath = GeoServerPaths.getElevationTerrainTilePath(
                geoServerUri, metadata, tileNorthing, tileEasting);
        try {
            return fileCachingService.getTileFromDiskCache(imagePath);
        } catch (IOException e) {
            // As with metadata, a read failure throws, while a tile the cache returns null for
            // passes through as null.
            throw new RuntimeException(e);
        }
    }
}
