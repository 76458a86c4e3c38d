/*
 * Describes how an elevation source is tiled: how many tile columns span the globe, where the
 * tiling grid starts, how many pixels each tile side holds, and the access and version segments
 * used in stored tile paths. ElevationRepository reads these values to turn a latitude and
 * longitude into tile and pixel positions, and GeoServerPaths reads access and version to build
 * tile paths.
 */
package com.dalrevo.android.vsm.services.spatial;

class ElevationSourceMetadata {
	
	/**
	 * The full 2π of longitude is split into max − min + 1 tiles, so min 0 and max 35 give tiles
	 * 10° wide; the same angular size is used for latitude.
	 */
	private int wgsTileMaxEasting;
	private int wgsTileMinEasting;
	
	/**
	 * Degrees; ElevationRepository converts them to radians and measures each point's offset from
	 * them modulo the tile size.
	 */
	private double originLongitude;
	private double originLatitude;

	/**
	 * Pixels per tile side; the tile's angular size divided by this gives one pixel's angular
	 * size.
	 */
	private int wgsTileResolution;
	
	/**
	 * GeoServerPaths writes "untitled" in place of a null or empty access and "0" in place of a
	 * null version.
	 */
	private String access;
	
	private Long version;
	
	public int getWgsTileMaxEasting() {
		return wgsTileMaxEasting;
	}
	public void setWgsTileMaxEasting(int wgsTileMaxEasting) {
		this.wgsTileMaxEasting = wgsTileMaxEasting;
	}
	public int getWgsTileMinEasting() {
		return wgsTileMinEasting;
	}
	public void setWgsTileMinEasting(int wgsTileMinEasting) {
		this.wgsTileMinEasting = wgsTileMinEasting;
	}
	public double getOriginLongitude() {
		return originLongitude;
	}
	public void setOriginLongitude(double originLongitude) {
		this.originLongitude = originLongitude;
	}
	public double getOriginLatitude() {
		return originLatitude;
	}
	public void setOriginLatitude(double originLatitude) {
		this.originLatitude = originLatitude;
	}
	public int getWgsTileResolution() {
		return wgsTileResolution;
	}
	public void setWgsTileResolution(int wgsTileResolution) {
		this.wgsTileResolution = wgsTileResolution;
	}
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		this.access = access;
	}
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}		
}
