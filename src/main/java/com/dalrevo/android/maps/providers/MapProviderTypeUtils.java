/*
 * Maps a MapProviderType to the fragment that draws its map and to the fragment that edits its
 * settings. Both methods return null for providers that have no implementation, so callers must
 * check for null.
 */
package com.dalrevo.android.maps.providers;

import com.dalrevo.android.maps.providers.geoserver.MapGeoserverPreferenceFragment;
import com.dalrevo.android.maps.providers.google.GoogleMapFragment;
import com.dalrevo.android.maps.providers.google.GoogleMapPrefFragment;
import com.dalrevo.android.maps.providers.mapbox.MapboxFragment;
import com.dalrevo.android.maps.providers.mapbox.MapboxPrefFragment;

public final class MapProviderTypeUtils {

    private MapProviderTypeUtils() {

    }

    /**
     * GEOSERVER_MAP reuses GoogleMapFragment, while getMapProviderPreferences gives it its own
     * settings fragment. A null provider throws NullPointerException at the switch.
     */
    public static ProviderMapFragment getMapFragment(MapProviderType provider) {
        switch (provider) {
            case NO_MAP:
                return null;
            case GOOGLE_MAP:
            case GEOSERVER_MAP:
                return new GoogleMapFragment();
            case BING_MAP:
            case BAIDU_MAP:
                return null;
            case MAPBOX_MAP:
                return new MapboxFragment();
            // Reached only by a constant added to MapProviderType without a matching case here.
            default:
                throw new RuntimeException("Unhandled switch ");
        }
    }

    public static MapProviderPreferenceFragment getMapProviderPreferences(MapProviderType provider) {
        switch (provider) {
            case NO_MAP:
                return null;
            case GOOGLE_MAP:
                return new GoogleMapPrefFragment();
            case GEOSERVER_MAP:
                return new MapGeoserverPreferenceFragment();
            case BING_MAP:
            case BAIDU_MAP:
                return null;
            case MAPBOX_MAP:
                return new MapboxPrefFragment();
            default:
                throw new RuntimeException("Unhandled switch ");
        }
    }
}
