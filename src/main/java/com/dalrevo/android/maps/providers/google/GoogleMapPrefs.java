/*
 * Typed access to the Google map type setting, stored under a single key through the enum helpers
 * inherited from MapPrefs.
 */
package com.dalrevo.android.maps.providers.google;

import android.content.Context;

import com.dalrevo.android.maps.providers.MapPrefs;

public class GoogleMapPrefs extends MapPrefs {

    public GoogleMapPrefs(final Context context) {
        super(context);
    }

    public static final String PREF_MAPS_GOOGLE_MAP_TYPE_KEY = "PREF_MAPS_GOOGLE_MAP_TYPE_KEY";

    private static final GoogleMapType DEFAULT_PREF_MAPS_GOOGLE_MAP_TYPE = GoogleMapType.MAP_TYPE_SATELLITE;

    /**
     * Each constant carries the integer that the Google Maps SDK uses for the map type of the same
     * name, which getGoogleMapTypeValue returns for passing to the map.
     */
    public enum GoogleMapType {
        MAP_TYPE_SATELLITE(2),
        MAP_TYPE_NORMAL(1),
        MAP_TYPE_HYBRID(4),
        MAP_TYPE_TERRAIN(3);

        int googleValue;

        GoogleMapType(int value) {
            googleValue = value;
        }

        public int getGoogleMapTypeValue() {
            return googleValue;
        }
    }

    public GoogleMapType getMapType() {
        // Satellite is passed as the default value for when no type has been saved.
        return getEnumProp(prefs, PREF_MAPS_GOOGLE_MAP_TYPE_KEY, DEFAULT_PREF_MAPS_GOOGLE_MAP_TYPE);
    }

    public void setMapType(GoogleMapType type) {
        setEnumProp(prefs, PREF_MAPS_GOOGLE_MAP_TYPE_KEY, type);
    }
}
