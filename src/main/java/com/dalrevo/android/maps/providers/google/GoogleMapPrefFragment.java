/*
 * Settings screen for the Google map provider: it inflates the Google preferences XML, reports
 * GOOGLE_MAP as its provider type, and builds a GoogleMapPrefs from its host activity when it is
 * created.
 */
package com.dalrevo.android.maps.providers.google;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.providers.MapProviderPreferenceFragment;
import com.dalrevo.android.maps.providers.MapProviderType;

public class GoogleMapPrefFragment extends MapProviderPreferenceFragment {

    private GoogleMapPrefs mapPrefs;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host activity is used as the Context for the prefs wrapper.
        mapPrefs = new GoogleMapPrefs(activity);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.preferences_maps_google);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public MapProviderType getMapProvider () {
        return MapProviderType.GOOGLE_MAP;
    }
}
