/*
 * Carries one tile's northing, easting and raw bytes; the position getters return boxed values
 * that stay null until their setters run.
 */
package com.dalrevo.android.vsm.services.spatial;

public class TileDto {
	private Integer easting;
	private Integer northing;
	
	private byte[] data;

	public Integer getEasting() {
		return easting;
	}

	public void setEasting(int easting) {
		this.easting = easting;
	}

	public Integer getNorthing() {
		return northing;
	}

	public void setNorthing(int northing) {
		this.northing = northing;
	}

	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
}
