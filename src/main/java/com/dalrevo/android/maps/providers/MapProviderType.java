/*
 * Lists the map back ends that can be chosen; MapPrefs saves the choice as the constant's string
 * form.
 */
package com.dalrevo.android.maps.providers;

public enum MapProviderType {
    NO_MAP,
    GOOGLE_MAP,
    GEOSERVER_MAP,
    BING_MAP,
    BAIDU_MAP,
    MAPBOX_MAP,
}
