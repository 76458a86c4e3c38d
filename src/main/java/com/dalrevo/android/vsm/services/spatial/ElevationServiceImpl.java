/*
 * Keeps elevation tiles on disk under one folder and answers ground-elevation queries from them.
 * All repositories and the migration service share that folder, so clearing it wipes the sources
 * list and both tile stores together. loadElevationData replaces the whole store: it records each
 * source in sources.json and saves its metadata and tiles through the V1 or V2 repository.
 * getGroundElevation walks the stored sources in order and asks the resolver that matches each
 * one's format. The folder can be zipped to a stream and restored from one, and restoring also
 * replaces everything first.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.model.dto.TileDto;
import com.dalrevo.android.vsm.services.spatial.util.ElevationMigrationService;
import com.dalrevo.android.vsm.services.spatial.v1.ElevationV1Resolver;
import com.dalrevo.android.vsm.services.spatial.v1.ElevationV1TileRepository;
import com.dalrevo.android.vsm.services.spatial.v1.ElevationV1TileRepositoryImpl;
import com.dalrevo.android.vsm.services.spatial.v2.ElevationV2Resolver;
import com.dalrevo.android.vsm.services.spatial.v2.ElevationV2TileRepository;
import com.dalrevo.android.vsm.services.spatial.v2.ElevationV2TileRepositoryImpl;
import com.dalrevo.common.FileToolsKt;
import com.dalrevo.common.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public class ElevationServiceImpl implements ElevationService {

    private final File elevationStoragePath;

    private final ElevationSourceRepository elevationSourceRepository;
    private final ElevationV1TileRepository elevationV1TileRepository;
    private final ElevationV2TileRepository elevationV2TileRepository;
    private final ElevationMigrationService elevationMigrationService;

    private final ElevationV1Resolver elevationV1Resolver;
    private final ElevationV2Resolver elevationV2Resolver;

    /**
     * Only held for callers through the get and set methods; loading and lookup take the format
     * from their parameter or from each source.
     */
    private DataFormat dataFormat;

    public ElevationServiceImpl(File storageFolder) {
        this.elevationStoragePath = storageFolder;

        elevationSourceRepository = new ElevationSourceRepository(storageFolder);
        elevationV1TileRepository = new ElevationV1TileRepositoryImpl(storageFolder);
        elevationV2TileRepository = new ElevationV2TileRepositoryImpl(storageFolder);
        elevationMigrationService = new ElevationMigrationService(storageFolder);

        elevationV1Resolver = new ElevationV1Resolver(elevationV1TileRepository);
        elevationV2Resolver = new ElevationV2Resolver(elevationV2TileRepository);
    }

    @Override
    public Double getGroundElevation(double latitude, double longitude) {
        // The resolvers get the coordinates in radians, not degrees.
        double latInRadian = Math.toRadians(latitude);
        double lngInRadian = Math.toRadians(longitude);

        // go over sources and find tile hit
        final List<ElevationSource> sources = elevationSourceRepository.getSources();

        for (ElevationSource source : sources) {
            Float elevation;
            // An unknown version ends the search with null straight away, so later sources are not
            // tried.
            switch (source.getElevationVersion()) {
                case V1:
                    elevation = elevationV1Resolver.getElevation(source, latInRadian, lngInRadian);
                    break;
                case V2:
                    elevation = elevationV2Resolver.getElevation(source, latInRadian, lngInRadian);
                    break;
                default:
                    Timber.d("Unknown elevation version data. Returning null.");
                    return null;
            }

            // A NaN counts as a miss like null, and the next source is tried. The first source
            // with a real value wins, so the order in sources.json sets the priority.
            if (elevation != null && !Float.isNaN(elevation)) {
                return (double) elevation;
            }
        }

        return null;
    }

    @Override
    public void loadElevationData(List<ElevationData> elevationDataList, DataFormat dataFormat) throws IOException {
        // The check comes before clearStorage, so a call with no format leaves the stored data in
        // place.
        if (dataFormat == null) {
            throw new IllegalStateException("Cannot store elevation data cause unknown elevation version (caused by unknown UCS server version)");
        }

        clearStorage();

        ElevationSource source;
        List<ElevationSource> sources = new ArrayList<>();
        for (ElevationData elevationData : elevationDataList) {
            final String geoServerUri = elevationData.getGeoServerUri();
            final ElevationSourceMetadata elevationSourceMetadata = elevationData.getMetadata();
            // The shared metadata object is changed so that the stored metadata and the new
            // ElevationSource both carry the chosen format.
            elevationSourceMetadata.setElevationVersion(dataFormat);

            source = new ElevationSource(geoServerUri, elevationSourceMetadata.getAccess(), elevationSourceMetadata.getElevationVersion());
            sources.add(source);

            switch (dataFormat) {
                case V1:
                    elevationV1TileRepository.storeMetadata(geoServerUri, elevationSourceMetadata);
                    for (TileDto tileDto : elevationData.getTiles()) {
                        elevationV1TileRepository.storeTile(geoServerUri, elevationSourceMetadata, tileDto.getNorthing(), tileDto.getEasting(), tileDto.getData());
                    }
                    break;
                case V2:
                    elevationV2TileRepository.storeMetadata(geoServerUri, elevationSourceMetadata);
                    for (TileDto tileDto : elevationData.getTiles()) {
                        elevationV2TileRepository.storeTile(geoServerUri, elevationSourceMetadata, tileDto.getNorthing(), tileDto.getEasting(), tileDto.getData());
                    }
                    break;
                default:
                    throw new IllegalStateException("Cannot store elevation data cause unknown elevation version");
            }

            // This runs inside the loop, so sources.json is rewritten after each element with the
            // sources gathered so far. After the loop it lists every element in input order. An
            // empty list writes no file, and getSources then returns an empty list.
            elevationSourceRepository.store(sources);
        }
    }

    /**
     * mkdir does not create missing parents, and a failure is only logged; the repositories' own
     * writes must then create the folder.
     */
    private void clearStorage() {
        FileToolsKt.deleteDirectoryRecursively(elevationStoragePath);
        if (!elevationStoragePath.mkdir()) {
            Timber.w("Elevation storage path directory not created. Path(%s)", elevationStoragePath);
        }
    }

    @Override
    public void storeElevationData(OutputStream outputStream) throws IOException {
        Preconditions.checkNotNull(outputStream);

        // Closing the zip stream at the end of this block also closes the caller's outputStream.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            // Each top-level entry is archived under its own name, so paths in the zip are
            // relative to the storage folder and restore rebuilds the same layout.
            File[] elevationFiles = elevationStoragePath.listFiles();
            if (elevationFiles != null) {
                for (File file : elevationFiles) {
                    FileToolsKt.createZipArchive(file, file.getName(), zipOutputStream);
                }
            } else {
                // A missing or unreadable folder (listFiles returns null) still produces a valid,
                // empty archive.
                Timber.e("There is no any elevation files");
            }
        }
    }

    @Override
    public void restoreElevationData(InputStream inputStream) throws IOException {
        // Existing data is deleted before reading, so an archive that fails partway leaves only
        // the entries written so far.
        clearStorage();
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry ze = zis.getNextEntry();
        while (ze != null) {
            // Every entry is checked before any file is created for it; an entry that resolves
            // outside the folder aborts the restore with an IOException.
            checkEntryInsideDir(elevationStoragePath, ze.getName());
            File newFile = FileToolsKt.createNewFileInDir(elevationStoragePath, ze.getName(), ze.isDirectory());
            if (!ze.isDirectory()) {
                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                // read returns -1 at the end of the current entry, which ends the copy of that
                // file.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            }
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. With dir /d/elev, entry "a/b" gives
     * /d/elev/a/b and passes, and "../x" gives /d/x and fails. Appending the separator stops a
     * sibling such as /d/elev2 from passing the prefix test.
     */
    private static void checkEntryInsideDir(File dir, String entryName) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String entryPath = new File(dir, entryName).getCanonicalPath();
        if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    @Override
    public DataFormat getClientElevationVersion() {
        // Null until setClientElevationVersion is called.
        return dataFormat;
    }

    @Override
    public void setClientElevationVersion(DataFormat dataFormat) {
        Timber.d("Elevation version: %s", dataFormat);
        this.dataFormat = dataFormat;
    }

    @Override
    public ElevationMigrationService getMigrationElevationService() {
        return elevationMigrationService;
    }
}
