/*
 * Base for a map provider's settings screen: each subclass names its provider, and a connection
 * info provider can be attached for screens that need the remote address.
 */
package com.dalrevo.android.maps.providers;

import androidx.preference.PreferenceFragmentCompat;

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;

public abstract class MapProviderPreferenceFragment extends PreferenceFragmentCompat {

    public abstract MapProviderType getMapProvider();

    /**
     * Null until setConnectionInfoProvider is called.
     */
    private MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider;

    public void setConnectionInfoProvider(MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider) {
        this.connectionInfoProvider = connectionInfoProvider;
    }

    public MapProviderPreferenceActivity.ConnectionInfoProvider getConnectionInfoProvider() {
        return connectionInfoProvider;
    }

}
