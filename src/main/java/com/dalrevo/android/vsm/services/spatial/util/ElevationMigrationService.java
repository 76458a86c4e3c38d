package com.dalrevo.android.vsm.services.spatial.util;

import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.ElevationSourceRepository;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Necessary for v1 -> v2 data format migration.
 * We need to define what dataFormat version was used
 * for old elevation data sources
 */
public class ElevationMigrationService {
    private final ElevationCachingService elevationCachingService;
    private final ElevationSourceRepository elevationSourceRepository;

    /**
     * The flag is set before the loop runs, so a failed or partial run is not retried within this
     * instance. Because the check and the set are separate steps, two threads can both pass the
     * check.
     */
    private volatile boolean migrationStartedOrCompleted = false;

    public ElevationMigrationService(File cacheFolder) {
        elevationCachingService = new ElevationCachingService(cacheFolder);
        elevationSourceRepository = new ElevationSourceRepository(cacheFolder);
    }

    public void migrateElevationSourceMetadata() {
        if (migrationStartedOrCompleted) {
            return;
        }
        Timber.i("Migrating old elevation data.");
        migrationStartedOrCompleted = true;
        for (ElevationSource source : elevationSourceRepository.getSources()) {
            String geoServerUri = source.getGeoServerUri();
            String sourceName = source.getName();
            String metaPath = GeoServerPaths.getElevationSourceMetadataPath(geoServerUri, sourceName);
            try {
                ElevationSourceMetadata metaFromDiskCache = elevationCachingService.getMetaFromDiskCache(metaPath);
                // Only this source is skipped; later sources are still migrated.
                if (metaFromDiskCache == null) {
                    Timber.w("There is no ElevationSourceMetadata with provided serverUri: %s, source name: %s. Skipping.", geoServerUri, sourceName);
                    continue;
                }
                ElevationService.DataFormat version = metaFromDiskCache.getElevationVersion();
                // Only metadata without a format is rewritten, as V1. Metadata that already has a
                // version is left as it is and the loop goes on.
                if (version == null) {
                    metaFromDiskCache.setElevationVersion(ElevationService.DataFormat.V1);
                    elevationCachingService.putMetaToDiskCache(metaPath, metaFromDiskCache);
                    Timber.d("ElevationSourceMetadata for server uri (%s) and source name (%s) migrated successfully", geoServerUri, sourceName);
                } else {
                    Timber.d("ElevationSourceMetadata with provided serverUri: %s, source name: %s doesn't have version value", geoServerUri, sourceName);
                    continue;
                }
            } catch (IOException e) {
                Timber.e("Error while migrating ElevationSourceMetadata (serverUri: %s, source name: %s)", geoServerUri, sourceName);
            }
        }
    }
}
