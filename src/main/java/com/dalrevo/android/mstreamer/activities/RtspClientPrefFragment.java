/*
 * Provides the RTSP client settings screen for server host, port, path and connection retry
 * interval. On resume it captures the service, refreshes the four summaries and installs
 * validating change listeners, then starts listening to shared preferences. A change to any of the
 * four keys makes the active media streamer reload its configuration. Host, port and retry
 * interval use the shared PreferenceFragmentUtils helpers with toasts, while the path gets its own
 * listener that normalizes the input and stores it directly.
 */
package com.dalrevo.android.mstreamer.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.R;
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.fragments.PreferenceFragmentUtils;
import com.dalrevo.android.shared.fragments.PreferenceFragmentUtils.PrefSetup;
import com.dalrevo.android.shared.utils.PrefsUtils;

public class RtspClientPrefFragment extends MstreamerProviderPreferenceFragment {

    private WithMediaStreamerContainerAppService service;
    private RtspClientPrefs rtspClientPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity currActivity = getActivity();
        rtspClientPrefs = new RtspClientPrefs(currActivity);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.preferences_rtsp_client);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a MstreamerProviderPreferenceActivity; the service may still be null if
        // it is not yet bound.
        MstreamerProviderPreferenceActivity m = (MstreamerProviderPreferenceActivity) requireActivity();
        service = (WithMediaStreamerContainerAppService) m.getAppService();
        initSummaryPerPrefs();
        updateAllPrefSummary();

        // Runs on every resume; setOnPreferenceChangeListener replaces the path listener rather
        // than adding a second one.
        setupServerEndPoint();

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(String key) {
        // The retry interval is included, so changing it also makes the active streamer reload its
        // configuration.
        if (RtspClientPrefs.PREF_RTSPCLIENT_SERVER_HOST_KEY.equals(key) ||
                RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PORT_KEY.equals(key) ||
                RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PATH_KEY.equals(key) ||
                RtspClientPrefs.PREF_RTSPCLIENT_RETRY_INTERVAL_KEY.equals(key)) {
            // A change to one of these keys that arrives before the service was captured stops
            // with an exception.
            if (service == null) {
                throw new RuntimeException("Parameter should not be NULL");
            }
            MediaStreamer mediaStreamer = service.getMediaStreamerContainer().getActiveMediaStreamer();
            if (mediaStreamer != null) {
                mediaStreamer.onConfigUpdated();
            }
        }
    }


    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.RTSP_CLIENT;
    }

    private void setupServerEndPoint() {

        PreferenceFragmentUtils.setupUrlTextPreference(
                new PrefSetup(this, RtspClientPrefs.PREF_RTSPCLIENT_SERVER_HOST_KEY, rtspClientPrefs.prefs)
                        .setSuccessToast(getString(R.string.rtspclient_server_host_success))
        );

        PreferenceFragmentUtils.setupPortTextPreference(
                new PrefSetup(this, RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PORT_KEY, rtspClientPrefs.prefs)
                        .setSuccessToast(getString(R.string.rtspclient_server_port_success))
        );

        EditTextPreference editTextPref = (EditTextPreference) findPreference(RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PATH_KEY);
        if (editTextPref != null) {
            editTextPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // The input is trimmed, and a leading slash is added when it is missing, before
                // validation; for example, " live/cam1 " becomes "/live/cam1". Empty input skips
                // validation and is stored as an empty path.
                String curr = newValue.toString().trim();

                if (!curr.isEmpty()) {
                    if (!curr.startsWith("/")) {
                        curr = "/" + curr;
                    }
                    if (!StringUtils.validPath(curr)) {
                        SafeToasts.showToast(requireActivity(),
                                getString(R.string.rtspclient_server_path_error),
                                Toast.LENGTH_LONG);
                        // An invalid path shows an error toast and nothing is stored.
                        return false;
                    }
                }

                // The value is stored here directly, so the preference itself is not updated
                PrefsUtils.setString(rtspClientPrefs.prefs, RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PATH_KEY, curr);

                SafeToasts.showToast(requireActivity(),
                        getString(R.string.rtspclient_server_path_success),
                        Toast.LENGTH_SHORT);
                // False is returned on success as well, so the preference does not save the raw,
                // untrimmed input over the normalized value written just above.
                return false;
            });
        }

        // The retry interval goes through the integer helper, which adds an error toast for
        // rejected input besides the success toast.
        PreferenceFragmentUtils.setupIntTextPreference(
                new PrefSetup(this, RtspClientPrefs.PREF_RTSPCLIENT_RETRY_INTERVAL_KEY, rtspClientPrefs.prefs)
                        .setSuccessToast(getString(R.string.rtspclient_connection_retry_success))
                        .setErrorToast(getString(R.string.rtspclient_connection_retry_error)),
                0,
                3,
                60);
    }

    private void initSummaryPerPrefs() {
        // Clearing first keeps repeated resumes from adding duplicate keys.
        mDefaultSummaryPrefs.clear();
        mDefaultSummaryPrefs.add(RtspClientPrefs.PREF_RTSPCLIENT_SERVER_HOST_KEY);
        mDefaultSummaryPrefs.add(RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PORT_KEY);
        mDefaultSummaryPrefs.add(RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PATH_KEY);
        mDefaultSummaryPrefs.add(RtspClientPrefs.PREF_RTSPCLIENT_RETRY_INTERVAL_KEY);
    }

    @Override
    protected void updateCustomSummary(String prefToUpdate) {
        Preference preference = findPreference(prefToUpdate);

        switch (prefToUpdate) {
            case RtspClientPrefs.PREF_RTSPCLIENT_SERVER_HOST_KEY: {
                String curr = rtspClientPrefs.getServerHost();
                EditTextPreference e = (EditTextPreference) preference;
                if (e != null) {
                    // An empty or null host clears the field and shows the sa_na text in the
                    // summary.
                    if (curr != null && !curr.isEmpty()) {
                        e.setText(curr);
                    } else {
                        curr = getString(R.string.sa_na);
                        e.setText("");
                    }
                    e.setSummary(getString(R.string.rtspclient_server_host_summary, curr));
                }
                break;
            }
            case RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PORT_KEY: {
                // Port has no not-available branch: the getter's value is converted with
                // String.valueOf and shown as it is.
                EditTextPreference e = (EditTextPreference) preference;
                if (e != null) {
                    String curr = String.valueOf(rtspClientPrefs.getServerPort());
                    e.setText(curr);
                    e.setSummary(getString(R.string.rtspclient_server_port_summary, curr));
                }
                break;
            }

            case RtspClientPrefs.PREF_RTSPCLIENT_SERVER_PATH_KEY: {
                EditTextPreference e = (EditTextPreference) preference;
                if (e != null) {
                    // The path appears as stored, which includes any leading slash added by the
                    // path listener.
                    String curr = rtspClientPrefs.getServerPath();
                    if (curr != null && !curr.isEmpty()) {
                        e.setText(curr);
                    } else {
                        curr = getString(R.string.sa_na);
                        e.setText("");
                    }
                    e.setSummary(getString(R.string.rtspclient_server_path_summary, curr));
                }
                break;
            }
            // Like the port, the retry interval is converted with String.valueOf and has no
            // empty-value fallback.
            case RtspClientPrefs.PREF_RTSPCLIENT_RETRY_INTERVAL_KEY: {
                EditTextPreference e = (EditTextPreference) preference;
                if (e != null) {
                    String curr = String.valueOf(rtspClientPrefs.getRetryInterval());
                    e.setText(curr);
                    e.setSummary(getString(R.string.rtspclient_connection_retry_summary, curr));
                }
                break;
            }
            default:
                // Any key routed here that is not one of the four RTSP keys throws.
                throw new RuntimeException("Unhandled switch ");
        }
    }

    @Override
    protected void updateFieldCalled(String prefToUpdate) {


    }

}
