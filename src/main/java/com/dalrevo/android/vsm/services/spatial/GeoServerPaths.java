/*
 * Builds relative storage paths for elevation metadata and terrain tiles, each starting with the
 * host of the geo server URI and joined with the platform's file separator. Parsed hosts are
 * cached per URI string in a static concurrent map shared by all callers. Metadata paths add the
 * source name; tile paths add the metadata's access and version and then the tile's northing and
 * easting.
 */
package com.dalrevo.android.vsm.services.spatial;

import static com.dalrevo.common.util.Preconditions.checkNotEmpty;
import static com.dalrevo.common.util.Preconditions.checkNotNull;
import static com.dalrevo.common.util.Strings.isNullOrEmpty;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeoServerPaths {
	private GeoServerPaths() { }
	
	/**
	 * Grows by one entry for each distinct URI string and has no removal here.
	 */
	private static Map<String, String> hosts
		= new ConcurrentHashMap<String, String>();
		
	private static String getHost(String uri) {
		if (uri == null)
			return null;
		
		// parsed hosts are cached by uri
		String host = hosts.get(uri);
		if (host == null) {
			try {
				host = new URI(uri).getHost();
				// URIs without a host, such as plain paths, all share the directory name "local".
				if (isNullOrEmpty(host))
					host = "local";
			} catch (URISyntaxException e) {
				// A malformed URI surfaces as an unchecked exception wrapping the parse error.
				throw new RuntimeException(e);
			}
			hosts.put(uri, host);
		}
		return host;
	}
	
	private static final String SEPARATOR = File.separator;
	
	private static String combinePath(String... parts) {
		if (parts == null)
			return "";
		
		StringBuilder path = new StringBuilder();
		
		for (String part : parts) {
			// A separator is added only once the builder holds text, so the result never starts
			// with one.
			if (path.length() > 0)
				path.append(SEPARATOR);
			
			path.append(part);
		}
		
		return path.toString();
	}
	
	/**
	 * Example: a URI whose host is h with name dem gives h/dem/meta where the separator is a
	 * slash.
	 */
	public static String getElevationSourceMetadataPath(String geoServerUri, String name) {
		checkNotEmpty(geoServerUri);		
		checkNotEmpty(name);
		
		// <host>/<name>/meta
		
		return combinePath(
				getHost(geoServerUri),
				name,
				"meta");
	}
	
	/**
	 * Example: with null access and null version, a URI with host h and tile 12, −3 gives
	 * h/untitled/0/terrain/12/-3 under a slash separator; tiles carry no source name, so sources
	 * with equal access and version share directories.
	 */
	public static String getElevationTerrainTilePath(String geoServerUri,
			ElevationSourceMetadata metadata,
			int tileNorthing, int tileEasting) {
		checkNotEmpty(geoServerUri);
		checkNotNull(metadata);
		
		// <host>/<access>/<version>/terrain/<tileNorthing>/<tileEasting>
		
		return combinePath(
				getHost(geoServerUri),
				isNullOrEmpty(metadata.getAccess()) ? "untitled" : metadata.getAccess(),
				metadata.getVersion() == null ? "0" : Long.toString(metadata.getVersion()),
				"terrain",
				Integer.toString(tileNorthing),
				Integer.toString(tileEasting));
	}
}
