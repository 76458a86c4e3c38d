/*
 * Stores the Mapbox map type in the shared map preferences under PREF_MAPS_MAPBOX_MAP_TYPE_KEY,
 * reading and writing it through the enum helpers inherited from MapPrefs.
 */
package com.dalrevo.android.maps.providers.mapbox;

import android.content.Context;

import com.dalrevo.android.maps.providers.MapPrefs;

public class MapboxPrefs extends MapPrefs {
    public enum MapboxMapType {
        /**
         * Each constant carries the numeric value Mapbox uses for that map type, which
         * getMapboxMapTypeValue returns.
         */
        MAP_TYPE_NORMAL(1),
        MAP_TYPE_SATELLITE(2),
        MAP_TYPE_HYBRID(3),
        MAP_TYPE_TERRAIN(4);

        int mapboxValue;

        MapboxMapType(int mapboxValue) {
            this.mapboxValue = mapboxValue;
        }

        public int getMapboxMapTypeValue() {
            return mapboxValue;
        }
    }

    public static final String PREF_MAPS_MAPBOX_MAP_TYPE_KEY = "PREF_MAPS_MAPBOX_MAP_TYPE_KEY";

    /**
     * getMapType returns this until setMapType has stored a value.
     */
    private final static MapboxMapType DEFAULT_PREF_MAPS_MAPBOX_MAP_TYPE = MapboxMapType.MAP_TYPE_SATELLITE;

    public MapboxPrefs(Context context) {
        super(context);
    }

    public MapboxMapType getMapType() {
        return getEnumProp(prefs, PREF_MAPS_MAPBOX_MAP_TYPE_KEY, DEFAULT_PREF_MAPS_MAPBOX_MAP_TYPE);
    }

    public void setMapType(MapboxMapType mapType) {
        setEnumProp(prefs, PREF_MAPS_MAPBOX_MAP_TYPE_KEY, mapType);
    }
}
