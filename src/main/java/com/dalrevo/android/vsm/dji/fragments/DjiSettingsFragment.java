/*
 * Reacts to changed settings. The base handler runs first for every key. A change to the SSDP
 * switch is then sent as a local broadcast, and any of the three direct connection settings makes
 * the bound main service reload that configuration. onCreateExtra only wires the log folder entry.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.Intent;

import androidx.preference.Preference;

import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.dji.fragments.settings.SettingsFragment;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

/**
 * Settings screen of this app. Besides the shared settings it opens the log folder and passes the
 * ground station link settings on to the main service.
 */
public class DjiSettingsFragment extends SettingsFragment<DjiAppMainService> {

    @Override
    public void onCreateExtra() {
        // findPreference gives null when the key is not on the loaded screen; then the entry
        // simply gets no listener.
        final Preference logsPref = findPreference(BaseAppPrefs.PREF_APP_LOGS_OPEN_FOLDER_KEY);
        if (logsPref != null) {
            // The listener returns whatever openLogDirectory returns, and the preference takes
            // that as whether the click was handled.
            logsPref.setOnPreferenceClickListener(preference -> BaseAppPrefs.openLogDirectory(requireContext()));
        }
    }

    @Override
    public void onSharedPreferenceChanged(final String key) {
        // The base class sees every key, null included, before the checks below.
        super.onSharedPreferenceChanged(key);
        // A Java switch on a null String throws NullPointerException, so a null key stops here.
        if (key == null) {
            return;
        }

        switch (key) {
            case BaseVsmAppPrefs.PREF_USE_SSDP_KEY:
                getBroadcastManager().sendBroadcast(new Intent("com.dalrevo.android.vsm.utils.action.EVENT_PREFS_SSDP_UPDATED"));
                break;

            // Enabled, host and port fall through to one case, so a change to any one of them
            // triggers the same reload.
            case BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_ENABLED_KEY:
            case BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_HOST_KEY:
            case BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_PORT_KEY:
                // With no bound service the change is not passed on from here.
                if (appMainService != null) {
                    appMainService.onDirectConnectionConfigChanged();
                }
                break;
        }
    }
}
