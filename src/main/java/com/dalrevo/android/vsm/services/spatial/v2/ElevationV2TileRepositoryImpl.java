/*
 * Keeps v2 metadata and pyramid tiles in a file cache rooted at a given directory, with
 * `GeoServerPaths` building each path. The store methods pass `IOException` to the caller, and the
 * read methods wrap it in `RuntimeException`. As in v1, metadata is written under `getAccess()`
 * but looked up by source name, so the two must match for a read to find it.
 */
package com.dalrevo.android.vsm.services.spatial.v2;

import androidx.annotation.NonNull;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.util.ElevationCachingService;
import com.dalrevo.android.vsm.services.spatial.util.GeoServerPaths;
import com.dalrevo.common.Preconditions;

import java.io.File;
import java.io.IOException;

public class ElevationV2TileRepositoryImpl implements ElevationV2TileRepository {

    protected final ElevationCachingService fileCachingService;

    public ElevationV2TileRepositoryImpl(File elevationTilesPath) {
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
            int tileIndexHeight, int tileIndexWidth,
            @NonNull byte[] tileBuffer) throws IOException {
        // Tiles are always stored at the metadata's base level, with width becoming x and height
        // becoming y. A null base level fails on unboxing, and indices outside the level's range
        // are rejected by `TileIndex`.
        TileIndex tileIndex = new TileIndex(metadata.getPyramidBaseLevel(), tileIndexWidth, tileIndexHeight);
        String terrainPath = GeoServerPaths.getElevationPyramidTilePath(geoServerUri, metadata, tileIndex);
        fileCachingService.putEncodedTileToDiskCache(terrainPath, tileBuffer);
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
            // The interface declares no checked exception here, so a cache read failure becomes
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public float[][] getElevationPyramidTile(
            @NonNull String geoServerUri,
            @NonNull ElevationSourceMetadata metadata,
            @NonNull TileIndex tileIndex) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(metadata);
        Preconditions.checkNotNull(tileIndex);

        String imagePath = GeoServerPaths.getElevationPyramidTilePath(geoServerUri, metadata, tileIndex);
        try {
            return fileCachingService.getTileFromDiskCache(imagePath);
        } catch (IOException e) {
            // A failed read throws, while a tile absent from the cache comes back as whatever the
            // cache returns, which the resolver treats as missing when null.
            throw new RuntimeException(e);
        }
    }
}
