/*
 * Keeps elevation source metadata and decoded terrain tiles in two layers: in-memory maps and
 * files under diskCachePath. Each public call builds a path string with GeoServerPaths, and that
 * one string is both the memory key and the file path relative to the cache directory. Reads look
 * in memory first, then on disk, and copy disk hits into memory. Metadata is written to both
 * layers, while tiles arrive gzip-compressed, are inflated and written to disk only, and are
 * decoded by tileCodec on their first read. clearCache empties only the memory layers, and
 * IOExceptions met while reading are rethrown as RuntimeException.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.google.gson.Gson;
import com.dalrevo.common.util.Preconditions;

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
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

public class CachingElevationTileRepository implements ElevationTileRepository {

    private static final boolean DISK_CACHE_COMPRESS = false;
    private static final int MEMORY_CACHE_LIMIT = 4;

    /**
     * Metadata keyed by path; a concurrent map, so its get and put calls may come from several
     * threads.
     */
    private final ConcurrentMap<String, ElevationSourceMetadata> metaCache = new ConcurrentHashMap<>();
    /**
     * Decoded tiles keyed by path, built as an LruMap with MEMORY_CACHE_LIMIT (4) as its
     * constructor argument.
     */
    private final Map<String, float[][]> tileCache = new LruMap<>(MEMORY_CACHE_LIMIT);

    /**
     * Root directory for every cached file; it is set once in the constructor and must not be
     * null.
     */
    private File diskCachePath;

    private GeoServerTileCodec tileCodec = new GeoServerTileCodec();

    public CachingElevationTileRepository(File diskCachePath) {
        Preconditions.checkNotNull(diskCachePath);
        this.diskCachePath = diskCachePath;
    }

    /**
     * The path comes from metadata.getAccess(), so getSourceMetadata with the same URI and access
     * finds this entry. Memory is updated before disk, so if the disk write throws, the memory
     * cache still holds the new value.
     */
    @Override
    public void storeMetadata(String geoServerUri, ElevationSourceMetadata metadata) throws IOException {
        String path = GeoServerPaths.getElevationSourceMetadataPath(geoServerUri, metadata.getAccess());
        // update memory cache
        putMetaToMemoryCache(path, metadata);
        putMetaToDiskCache(path, metadata);
    }

    /**
     * Files already written under diskCachePath stay in place, so later reads reload them from
     * disk.
     */
    @Override
    public void clearCache() {
        metaCache.clear();
        tileCache.clear();
    }

    /**
     * The data must be gzip-compressed; it is inflated while being written to disk, and the memory
     * cache is not touched here.
     */
    @Override
    public void storeTile(
            String geoServerUri,
            ElevationSourceMetadata metadata,
            int easting,
            int northing,
            byte[] data) throws IOException {
        String path = GeoServerPaths.getElevationTerrainTilePath(geoServerUri, metadata, easting, northing);
        putEncodedTileToDiskCache(path, data);
    }

    /**
     * Returns null when neither layer has metadata for this URI and access.
     */
    @Override
    public ElevationSourceMetadata getSourceMetadata(String geoServerUri, String access) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotEmpty(access);
        String path = GeoServerPaths.getElevationSourceMetadataPath(geoServerUri, access);

        try {
            return getMetaFromAnyCache(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when neither layer has the tile, or when its file could not be decoded.
     */
    @Override
    public float[][] getElevationTerrainTile(
            String geoServerUri,
            ElevationSourceMetadata metadata,
            int easting,
            int northing) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(metadata);
        String path = GeoServerPaths.getElevationTerrainTilePath(geoServerUri, metadata, easting, northing);

        // get from memory cache
        float[][] tile = getTileFromMemoryCache(path);
        if (tile == null) {
            try {
                tile = getTileFromDiskCache(path);
                putTileToMemoryCache(path, tile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return tile;
    }

    // cache handling

    private ElevationSourceMetadata getMetaFromMemoryCache(String path) {
        return metaCache.get(path);
    }

    private void putMetaToMemoryCache(String path, ElevationSourceMetadata value) {
        metaCache.put(path, value);
    }

    private float[][] getTileFromMemoryCache(String path) {
        return tileCache.get(path);
    }

    private void putTileToMemoryCache(String path, float[][] value) {
        tileCache.put(path, value);
        Timber.d("Elevation tile loaded to memory cache: {} %s", path);
    }

    /**
     * Returns null if the file is missing or its JSON cannot be parsed (the parse error is
     * logged); an error while opening the file propagates as IOException.
     */
    private ElevationSourceMetadata getMetaFromDiskCache(String path) throws IOException {
        File f = new File(diskCachePath, path);
        if (!f.exists()) {
            return null;
        }

        ElevationSourceMetadata meta;
        try (InputStream is = new FileInputStream(f)) {
            try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                try (BufferedReader bReader = new BufferedReader(reader)) {
                    meta = new Gson().fromJson(bReader, ElevationSourceMetadata.class);
                } catch (Exception e) {
                    Timber.e(e, "Cannot read elevation tile metadata");
                    return null;
                }
            }
        }
        return meta;
    }

    /**
     * Replaces any existing file with the JSON form of the value, creating missing parent
     * directories first so the output stream can open the file.
     */
    private void putMetaToDiskCache(
            String path,
            ElevationSourceMetadata value) throws IOException {
        File f = new File(diskCachePath, path);
        File fDir = f.getParentFile();
        if (fDir != null && !fDir.exists()) {
            fDir.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
        try (OutputStream os = new FileOutputStream(f)) {
            try (Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                try (BufferedWriter bWriter = new BufferedWriter(writer)) {
                    new Gson().toJson(value, bWriter);
                }
            }
        }
    }

    /**
     * Only non-null disk results are copied into memory, so a lookup that misses goes back to disk
     * on every later call until the file appears.
     */
    private ElevationSourceMetadata getMetaFromAnyCache(String path) throws IOException {
        // get from memory cache
        ElevationSourceMetadata meta = getMetaFromMemoryCache(path);
        if (meta == null) {
            meta = getMetaFromMemoryCache(path);

            if (meta == null) {
                // not found, get from disk
                meta = getMetaFromDiskCache(path);
                if (meta != null) {
                    putMetaToMemoryCache(path, meta);
                }
            }
        }

        return meta;
    }

    /**
     * A file that tileCodec cannot decode is deleted and reported as null, so a later storeTile
     * can write it again cleanly.
     */
    private float[][] getTileFromDiskCache(String path) throws IOException {
        File f = new File(diskCachePath, path);
        if (!f.exists()) {
            return null;
        }
        try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
            try {
                return tileCodec.readTile(is);
            } catch (IOException e) {
                // file is damaged
                Timber.w("Cannot read tile from file {} %s", f);
                f.delete();
                return null;
            }
        }
    }

    /**
     * Writes decoded tile values in tileCodec's format at the same path that getTileFromDiskCache
     * reads.
     */
    private void putTileToDiskCache(
            String path,
            float[][] value) throws IOException {
        File f = new File(diskCachePath, path);
        File fDir = f.getParentFile();
        if (fDir != null && !fDir.exists()) {
            fDir.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
            tileCodec.writeTile(os, value);
        }
    }

    /**
     * Inflates gzip input into the file in 100 KB chunks; input that is not valid gzip makes the
     * GZIPInputStream throw IOException.
     */
    private void putEncodedTileToDiskCache(
            String path,
            byte[] values) throws IOException {
        File f = new File(diskCachePath, path);
        File fDir = f.getParentFile();
        if (fDir != null && !fDir.exists()) {
            fDir.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
            try (InputStream is = new GZIPInputStream(new ByteArrayInputStream(values))) {
                byte[] buf = new byte[1024 * 100];
                int blen;
                while ((blen = is.read(buf)) != -1) {
                    os.write(buf, 0, blen);
                }
            }
        }
    }
}
