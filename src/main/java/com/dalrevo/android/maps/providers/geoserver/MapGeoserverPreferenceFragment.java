/*
 * Shows the Geoserver map provider settings and fills the overlay list from
 * GeoserverInteractionService, which it binds in onStart and unbinds in onStop. Once the service
 * connects, the fragment registers itself as the service's overlay listener and hands over the
 * connection info provider. It then copies the service's overlay sources into the list preference
 * and refreshes the summaries for host, port and overlay. The list is rebuilt on each tap and on
 * each overlay push from the service, and a changed selection asks the service to update.
 */
package com.dalrevo.android.maps.providers.geoserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderPreferenceFragment;
import com.dalrevo.android.maps.providers.MapProviderType;

import java.util.ArrayList;
import java.util.List;

public class MapGeoserverPreferenceFragment extends MapProviderPreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, GeoserverInteractionService.GeoserverOverlayListInformationListener {

    /**
     * List preference whose entries are overlay names and whose stored values are the matching
     * access strings.
     */
    ListPreference overlaysPreference;

    /**
     * Set only in onServiceConnected and never cleared, so it can still point at the service after
     * unbinding.
     */
    GeoserverInteractionService mService;

    /**
     * True only between onServiceConnected and unbind or disconnect, so doUnbind never unbinds a
     * connection that was not made.
     */
    boolean mBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup needs the hierarchy that onCreatePreferences loads, so it has to come after
        // super.onCreate.
        overlaysPreference = findPreference("PREF_MAPS_GEOSERVER_OVERLAY_KEY");
        overlaysPreference.setOnPreferenceClickListener(this);
        // The service is not bound yet at this point, so the list is empty and the preference
        // starts disabled until onServiceConnected fills it.
        setOverlaysData();
        overlaysPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.preferences_maps_geoserver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the connection only while the fragment
        // is visible.
        doBind();
    }

    @Override
    public void onStop() {
        super.onStop();
        doUnbind();
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only because the service returns its LocalBinder, which means it runs
            // in the same process.
            GeoserverInteractionService.LocalBinder binder = (GeoserverInteractionService.LocalBinder) service;
            mService = binder.getService();
            mService.setOverlayListener(MapGeoserverPreferenceFragment.this);
            mService.setConnectionInfoProvider(getConnectionInfoProvider());
            mBound = true;
            // Rebuilds the list now that the service can supply sources, which enables the
            // preference if there are any.
            setOverlaysData();
            updateSummaries();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private void doBind() {
        Intent intent = new Intent(getActivity(), GeoserverInteractionService.class);
        // BIND_AUTO_CREATE starts the service if needed, and the result arrives later in
        // onServiceConnected rather than here.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void setConnectionInfoProvider(MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider) {
        super.setConnectionInfoProvider(connectionInfoProvider);
        // The provider may arrive before or after the binding, so it is stored by the base class
        // and also passed on when a service is present.
        if (mService != null) {
            mService.setConnectionInfoProvider(connectionInfoProvider);
        }
    }

    private void setOverlaysData() {
        List<OverlaySourceDao> overlays = new ArrayList<>();
        if (mService != null) {
            overlays = mService.getAvailableOverlaySources();
        }

        setOverlaysData(overlays);
    }

    private void setOverlaysData(List<OverlaySourceDao> sources) {
        // An empty list only disables the preference and keeps whatever entries it already had.
        if (sources.size() == 0) {
            overlaysPreference.setEnabled(false);
        } else {
            CharSequence[] labels = new CharSequence[sources.size()];
            CharSequence[] values = new CharSequence[sources.size()];
            for (int i = 0; i < sources.size(); i++) {
                OverlaySourceDao source = sources.get(i);
                labels[i] = source.name;
                values[i] = source.access;
            }
            overlaysPreference.setEntries(labels);
            overlaysPreference.setEntryValues(values);

            Integer index = mService.getCurrentSourceIndex(sources);
            // When the service reports no current source, the first entry is selected. For
            // example, with two sources and a null index, the value becomes the first source's
            // access string.
            overlaysPreference.setValueIndex(index != null ? index : 0);
            overlaysPreference.setEnabled(true);

        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == overlaysPreference) {
            setOverlaysData();
        }
        // Returning false lets the default click handling run, so the list dialog opens with the
        // entries just rebuilt.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (mService != null) {
            mService.forceGeoserverUpdate();
        }
        updateSummaries();
        // Returning true lets the new value be stored.
        return true;
    }


    @Override
    public void onNewOverlayInformation(List<OverlaySourceDao> availableOverlays) {
        setOverlaysData(availableOverlays);
        updateSummaries();
    }

    public MapProviderType getMapProvider() {
        return MapProviderType.GEOSERVER_MAP;
    }

    /**
     * The host and port keys are shared names, and the two overlay keys both show the selected
     * overlay's name.
     */
    private void updateSummaries() {
        updateCustomSummary("PREF_SHARED_GEOSERVER_HOST_KEY");
        updateCustomSummary("PREF_SHARED_GEOSERVER_PORT_KEY");
        updateCustomSummary("PREF_MAPS_GEOSERVER_OVERLAY_KEY");
        updateCustomSummary("PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY");
    }

    private void updateCustomSummary(String key) {
        Preference pref = findPreference(key);
        // Summaries need both the preference and the service's prefs, and getString needs the
        // fragment to be attached, so each missing piece skips the update.
        if (pref == null || mService == null) {
            return;
        }
        MapPrefs prefs = mService.getPrefs();
        if (prefs == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        List<OverlaySourceDao> availableOverlays;
        Integer selectedOverlay;
        String name;

        switch (key) {
            case "PREF_SHARED_GEOSERVER_HOST_KEY":
                String geoserverHost = prefs.getGeoserverHost();
                if (geoserverHost != null && !geoserverHost.isEmpty()) {
                    pref.setSummary(getString(R.string.maps_pref_geoserver_host_set_summary, geoserverHost));
                } else {
                    pref.setSummary(R.string.maps_pref_geoserver_host_summary);
                }
                break;
            case "PREF_SHARED_GEOSERVER_PORT_KEY":
                Integer geoserverPort = prefs.getGeoserverPort();
                if (geoserverPort != null) {
                    pref.setSummary(getString(R.string.maps_pref_geoserver_port_set_summary, geoserverPort));
                } else {
                    pref.setSummary(R.string.maps_pref_geoserver_port_summary);
                }
                break;
            case "PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY":
            case "PREF_MAPS_GEOSERVER_OVERLAY_KEY":
                availableOverlays = mService.getAvailableOverlaySources();
                selectedOverlay = mService.getCurrentSourceIndex(availableOverlays);
                name = null;
                // A null index means nothing is selected, which falls through to the default
                // summary.
                if (selectedOverlay != null) {
                    name = availableOverlays.get(selectedOverlay).name;
                }

                if (name != null && !name.isEmpty()) {
                    pref.setSummary(getString(R.string.maps_pref_geoserver_map_set_summary, name.replace("%", "%%")));
                } else {
                    pref.setSummary(R.string.maps_pref_geoserver_map_summary);
                }
                break;
        }
    }
}
