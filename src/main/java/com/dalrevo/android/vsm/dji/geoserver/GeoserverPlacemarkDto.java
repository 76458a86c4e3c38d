/*
 * Holds one placemark entry as the geoserver reports it: an id, a generation counter, and a
 * latitude, longitude and altitude. It is built either from plain values or from one element of
 * the placemark list JSON.
 */
package com.dalrevo.android.vsm.dji.geoserver;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoserverPlacemarkDto {
    private static final String ID = "id";
    private static final String IDVALUE = "value";
    private static final String GENERATION = "generation";
    private static final String LAT_FIELD = "latitude";
    private static final String LNG_FIELD = "longitude";
    private static final String ALT_FIELD = "altitude";

    public int id;
    public int generation;
    public double latitude;
    public double longitude;
    public double altitude;

    public GeoserverPlacemarkDto() {
    }

    public GeoserverPlacemarkDto(int id, int generation, double latitude, double longitude, double altitude) {
        this.id = id;
        this.generation = generation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Reads the id from a nested object, as in {"id":{"value":7},"generation":2,...}. A missing or
     * mistyped key throws JSONException, and the list parser then drops the whole response.
     */
    GeoserverPlacemarkDto(JSONObject object) throws JSONException {
        id = object
                .getJSONObject(ID)
                .getInt(IDVALUE);
        generation = object.getInt(GENERATION);
        latitude = object.getDouble(LAT_FIELD);
        longitude = object.getDouble(LNG_FIELD);
        altitude = object.getDouble(ALT_FIELD);
    }
}
