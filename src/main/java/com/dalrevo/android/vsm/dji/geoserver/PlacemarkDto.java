/*
 * Plain mutable holder for a placemark's position, symbol, description and image data.
 */
package com.dalrevo.android.vsm.dji.geoserver;

public class PlacemarkDto {
    public double lat;
    public double lng;
    public double alt;
    public int symbolId;
    public String description;
    public byte[] image;
    public int imageId;
}
