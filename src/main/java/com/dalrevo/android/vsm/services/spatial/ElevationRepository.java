package com.dalrevo.android.vsm.services.spatial;

import static com.dalrevo.common.util.Preconditions.checkNotEmpty;
import static com.dalrevo.common.util.Preconditions.checkNotNull;

/**
 * Looks up elevations in tiled raster data, reading tiles and source metadata through the tile
 * repository.
 */
public class ElevationRepository {
	
	private final ElevationTileRepository tileRepository;
		
	public ElevationRepository(ElevationTileRepository tileRepository) {
		this.tileRepository = tileRepository;
	}
		
	/**
	 * 
	 * @return elevation, NaN if the tile is not available
	 */
	private Float getRawElevation(
			String geoServerUri,
			ElevationSourceMetadata metadata,
			int tileNorthing, int tileEasting, 
			int pixelRow, int pixelColumn) {
		checkNotEmpty(geoServerUri);
		checkNotNull(metadata);
		
		float[][] terrain = tileRepository.getElevationTerrainTile(
				geoServerUri, metadata,
				tileNorthing, tileEasting);
		if (terrain == null)
			return Float.NaN;
		
		if (pixelRow < terrain.length
				&& pixelColumn < terrain[pixelRow].length
				|| terrain.length > 2
				|| terrain[0].length > 2) {
	    	return terrain[pixelRow][pixelColumn];
		} else {
			// empty or constant tiles are stored as 2x2 tiles,
			// use the first value for any position
			return terrain[0][0];
		}
	}	
	
	/**
	 * 
	 * @return elevation, NaN if no source metadata is available
	 */
	public Float getElevation(ElevationSource elevationSource, double latitude, double longitude) {
		checkNotNull(elevationSource);
		
		String uri = elevationSource.getGeoServerUri();
		String name = elevationSource.getName();
		
		ElevationSourceMetadata metadata = 
				tileRepository.getSourceMetadata(uri, name);
		if (metadata == null)
			return Float.NaN;
		
		// Elevation data is stored as float values on a raster grid.
		// Final float value is calculated using 
		// bilinear interpolation of the 2x2 surrounding cells.
		
		double buondaryRange = 2 * Math.PI;
		
		// The easting range is inclusive and tiles cover the full circle. For example, eastings
		// 0..35 give 36 tiles of 2π/36, which is 10 degrees each.
		double tileRange = buondaryRange / 
				(metadata.getWgsTileMaxEasting() - metadata.getWgsTileMinEasting() + 1);
		// The resolution is pixels per tile side, so a 10 degree tile at resolution 100 has 0.1
		// degree pixels.
		double pixelRange = tileRange / metadata.getWgsTileResolution();
	
		// convert WGS84 to a position relative to tiling grid 
		// first tile position comes to the origin
		double distanceFromOriginLatitude = 
				Angles.mod(
						latitude - Math.toRadians(metadata.getOriginLatitude()),
						tileRange);
		// Measured from the tile's north edge, so Y grows southward like the row index.
		double elevationTileY = 
				tileRange - distanceFromOriginLatitude;
		double distanceFromOriginLongitude = 
				Angles.mod(
						longitude - Math.toRadians(metadata.getOriginLongitude()),
						tileRange);
		double elevationTileX = distanceFromOriginLongitude;
		
		// index of the tile containing the point
		ElevationIndex centerPixelIndex = 
				ElevationIndex.of(metadata, latitude, longitude);
		
		// shift from the first tile pixel to the positions 
		// to interpolate elevation in next coordinates
		
		int latitudeShift = (int)Math.floor((elevationTileY - pixelRange * 0.5) / pixelRange);
		// This is the pixel whose centre is at or before the point, so the point lies between
		// centres shift and shift+1. At a quarter pixel into a tile, floor(-0.25) is -1, which is
		// the last pixel of the previous tile; offset resolves that tile.
		int longitudeShift = (int)Math.floor((elevationTileX - pixelRange * 0.5) / pixelRange);
		
		ElevationIndex pixelIndex = new ElevationIndex(
				centerPixelIndex.getTileNorthing(), 
				centerPixelIndex.getTileEasting(), 0, 0)
				.offset(metadata, latitudeShift, longitudeShift);
		
		// 0-terrain1 
		// |------|
		// 1-terrain2
		// with coordinates inside and outside the cell
		
		// phi (y) is inverted to have N coordinate grow
		// when the latitude decreses
		
		final double terrain1X = 0;
		final double terrain1Y = 0;
		final double terrain2X = pixelRange;
		final double terrain2Y = pixelRange;
		
		double[] terrainHeights = new double[4];
				
		for (int i = 0; i <= 1; i++)
			for (int j = 0; j <= 1; j++) {
				// i steps rows (latitude) and j steps columns. The height is stored at i*2+j,
				// which is the order the interpolator receives.
				ElevationIndex neighbour = pixelIndex.offset(metadata, i, j);
				Float terrainHeight = this.getRawElevation(uri, metadata, 
						neighbour.getTileNorthing(), neighbour.getTileEasting(),
						neighbour.getPixelRow(), neighbour.getPixelColumn());
				if (terrainHeight == null)
					return null;
				
				terrainHeights[i * 2 + j] = terrainHeight;
			}
		
		BilinearInterpolator interpolator = new BilinearInterpolator();
		// The cell bounds are the pixel centres (0.5+shift) and (1.5+shift) pixel ranges from the
		// tile origin.
		double interpolated = interpolator.interpolate(
				elevationTileX, elevationTileY, 
	    		terrainHeights, 
	    		terrain1X + (0.5 + longitudeShift) * pixelRange,
	    		terrain1Y + (0.5 + latitudeShift) * pixelRange, 
	    		terrain2X + (0.5 + longitudeShift) * pixelRange,
	    		terrain2Y + (0.5 + latitudeShift) * pixelRange);
			
		return (float)interpolated;
	}
}
