/*
 * Builds the relative cache paths under which elevation metadata and tiles are stored. Each path
 * starts with the host of the server URI, so data from different servers stays apart, and hosts
 * are parsed once per URI string and kept in a shared concurrent map. Metadata is keyed by source
 * name, while tile paths are keyed by the metadata's access value and version, so a new version
 * lands in a fresh directory.
 */
package com.dalrevo.android.vsm.services.spatial.util;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.v2.TileIndex;
import com.dalrevo.common.Preconditions;
import com.dalrevo.common.util.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeoServerPaths {
    private static final String SEPARATOR = File.separator;
    /**
     * Never cleared. Concurrent first lookups of one URI may both parse it, and both get the same
     * host.
     */
    private static final Map<String, String> hosts = new ConcurrentHashMap<>();

    private GeoServerPaths() {
    }

    private static String getHost(String geoServerUri) {
        if (geoServerUri == null) {
            return null;
        }
        String host = hosts.get(geoServerUri);
        if (host == null) {
            try {
                host = new URI(geoServerUri).getHost();
                // A URI without a host part, such as a plain path, maps to the directory name
                // local. A malformed URI throws an unchecked exception.
                if (Strings.isNullOrEmpty(host)) {
                    host = "local";
                }
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
            hosts.put(geoServerUri, host);
        }
        return host;
    }

    /**
     * Joins the parts with the platform file separator; a null part would be written as the text
     * null.
     */
    private static String combinePath(String... args) {
        if (args == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(arg);
        }
        return sb.toString();
    }

    public static String getElevationSourceMetadataPath(String geoServerUri, String sourceName) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotEmpty(sourceName);
        return combinePath(getHost(geoServerUri), sourceName, "meta");
    }

    public static String getElevationTerrainTilePath(String geoServerUri, ElevationSourceMetadata meta, int easting, int northing) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(meta);
        // For host local, a null access, version 7, easting 12 and northing 34, this gives
        // local/untitled/7/terrain/12/34 on a system that uses slash as the separator.
        return combinePath(getHost(geoServerUri),
                Strings.isNullOrEmpty(meta.getAccess()) ? "untitled" : meta.getAccess(),
                meta.getVersion() == null ? "0" : Long.toString(meta.getVersion()),
                "terrain",
                Integer.toString(easting),
                Integer.toString(northing));
    }

    public static String getElevationPyramidTilePath(String geoServerUri, ElevationSourceMetadata meta, TileIndex tileIndex) {
        Preconditions.checkNotEmpty(geoServerUri);
        Preconditions.checkNotNull(meta);
        Preconditions.checkNotNull(tileIndex);
        // The order is level, then y, then x, so rows come before columns in the directory tree.
        return combinePath(getHost(geoServerUri),
                Strings.isNullOrEmpty(meta.getAccess()) ? "untitled" : meta.getAccess(),
                meta.getVersion() == null ? "0" : Long.toString(meta.getVersion()),
                "pyramid",
                Integer.toString(tileIndex.level()),
                Integer.toString(tileIndex.y()),
                Integer.toString(tileIndex.x()));
    }
}
