/*
 * One received elevation tile: its easting, its northing and its raw bytes.
 */
package com.dalrevo.android.vsm.services.spatial.model.dto;

public class TileDto {
    /**
     * Boxed, but the setters take int, so these are null only before they are set.
     */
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
