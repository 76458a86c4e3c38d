/*
 * Contract for storing and fetching source metadata and terrain tiles, keyed by geo server URI and
 * tile northing and easting.
 */
package com.dalrevo.android.vsm.services.spatial;

import java.io.IOException;

public interface ElevationTileRepository {

	public abstract ElevationSourceMetadata getSourceMetadata(
			String geoServerUri, String name);

	/**
	 * ElevationRepository passes metadata it fetched first, and reports NaN for any cell whose
	 * tile comes back null.
	 */
	public abstract float[][] getElevationTerrainTile(
			String geoServerUri, ElevationSourceMetadata metadata,
			int tileNorthing, int tileEasting);

	public abstract void storeTile(String geoServerUri,
			ElevationSourceMetadata metadata, int tileNorthing, int tileEasting,
			byte[] data) throws IOException;

	public abstract void storeMetadata(String geoServerUri,
			ElevationSourceMetadata metadata) throws IOException;

	public abstract void clearCache();

}
