/*
 * Stores elevation source metadata and elevation tiles as files under one cache folder and reads
 * them back. Callers pass paths relative to that folder, such as those GeoServerPaths builds, and
 * each method first resolves them through resolveCacheFile. Metadata is written as UTF-8 JSON
 * through Gson. Tiles arrive gzip-compressed, are written decompressed, and are decoded on read by
 * GeoServerTileCodec into a grid of floats. The read methods return null when the file is missing
 * or cannot be parsed.
 */
package com.dalrevo.android.vsm.services.spatial.util;

import com.google.gson.Gson;
import com.dalrevo.android.vsm.services.spatial.GeoServerTileCodec;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

/**
 * Cache meta file and tile on disk
 */
public class ElevationCachingService {
    private final File diskCachePath;
    private final GeoServerTileCodec tileCodec = new GeoServerTileCodec();

    public ElevationCachingService(File diskCachePath) {
        this.diskCachePath = diskCachePath;
    }

    /**
     * Resolves a relative path under the cache folder and throws IOException when its canonical
     * form is not strictly inside that folder. For a cache folder /cache the prefix is /cache/, so
     * a/meta gives /cache/a/meta and passes, while ../x fails. An empty path, which resolves to
     * /cache itself, also fails. A null cache folder makes the check use the working directory.
     */
    private File resolveCacheFile(String path) throws IOException {
        File file = new File(diskCachePath, path);
        String basePath = (diskCachePath == null ? new File("") : diskCachePath).getCanonicalPath();
        // Adding the separator stops a sibling folder such as /cache2 from matching the prefix
        // /cache.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Cache path is outside of cache folder: " + path);
        }
        return file;
    }

    public void putMetaToDiskCache(String path, ElevationSourceMetadata meta) throws IOException {
        File metaFile = resolveCacheFile(path);

        File parent = metaFile.getParentFile();
        if (parent != null) {
            // A failed mkdirs is only logged; createNewFile below then throws IOException if the
            // folder is still missing.
            if (!parent.exists() && !parent.mkdirs()) {
                Timber.w("Parent directories for elevation data not created. Parent path: %s", parent.getAbsolutePath());
            }
        }

        // Delete and create failures are only logged. The stream below opens the file anyway and
        // replaces its contents.
        if (metaFile.exists() && !metaFile.delete()) {
            Timber.d("Existing cache file not deleted. File: %s", metaFile.getAbsolutePath());
        }

        if (!metaFile.createNewFile()) {
            Timber.d("File not created, cause it is exists already. File: %s", metaFile.getAbsolutePath());
        }

        try (FileOutputStream metaFos = new FileOutputStream(metaFile);
             OutputStreamWriter metaWriter = new OutputStreamWriter(metaFos, StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(metaWriter)) {

            new Gson().toJson(meta, writer);
        }
    }

    public ElevationSourceMetadata getMetaFromDiskCache(String path) throws IOException {
        File cacheFile = resolveCacheFile(path);
        if (!cacheFile.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(cacheFile);
             InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            try (BufferedReader reader = new BufferedReader(streamReader)) {
                return new Gson().fromJson(reader, ElevationSourceMetadata.class);
            } catch (Exception ex) {
                Timber.e(ex, "Cannot read elevation tile metadata");
                return null;
            }
        }
    }

    public void putEncodedTileToDiskCache(String path, byte[] compressed) throws IOException {
        File terrainFile = resolveCacheFile(path);

        File parent = terrainFile.getParentFile();
        if (parent != null) {
            if (!parent.exists() && !parent.mkdirs()) {
                Timber.d("Parent directories for elevation data not created. Parent path: %s", parent.getAbsolutePath());
            }
        }

        if (terrainFile.exists() && !terrainFile.delete()) {
            Timber.d("Existing cache file not deleted. File: %s", terrainFile.getAbsolutePath());
        }

        if (!terrainFile.createNewFile()) {
            Timber.d("File not created, cause it is exists already. File: %s", terrainFile.getAbsolutePath());
        }

        // The bytes are gunzipped as they are copied, in chunks of up to 100 KiB, so the file
        // holds the uncompressed tile that getTileFromDiskCache reads.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(terrainFile));
             InputStream is = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[100 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    public float[][] getTileFromDiskCache(String path) throws IOException {
        File terrainFile = resolveCacheFile(path);
        if (!terrainFile.exists()) {
            return null;
        }

        float[][] elevations = null;
        try (InputStream terrainIs = new BufferedInputStream(new FileInputStream(terrainFile))) {
            try {
                elevations = tileCodec.readTile(terrainIs);
            } catch (IOException ex) {
                Timber.w("Cannot read tile from file {} %s", terrainFile);
                if (!terrainFile.delete()) {
                    Timber.d("Tile file not deleted. File: %s", terrainFile.getAbsolutePath());
                }
            }
        }
        return elevations;
    }
}
