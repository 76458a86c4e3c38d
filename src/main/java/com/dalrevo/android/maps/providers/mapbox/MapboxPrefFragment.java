/*
 * Mapbox settings fragment that adds no preferences when created and returns null from
 * getMapProvider instead of a provider type.
 */
package com.dalrevo.android.maps.providers.mapbox;

import android.os.Bundle;

import com.dalrevo.android.maps.providers.MapProviderPreferenceFragment;
import com.dalrevo.android.maps.providers.MapProviderType;

public class MapboxPrefFragment extends MapProviderPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public MapProviderType getMapProvider() {
        return null;
    }
}
