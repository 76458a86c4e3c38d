/*
 * Provides the RTMP client settings screen, holding a single URL entry whose summary shows the
 * stored value. The service is taken from the host activity in onResume, and the shared-preference
 * listener is active only between onResume and onPause. While it is active, a URL change makes the
 * active media streamer reload its configuration.
 */
package com.dalrevo.android.mstreamer.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.R;
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService;

public class RtmpClientPrefFragment extends MstreamerProviderPreferenceFragment {

    private RtmpClientPrefs rtmpClientPrefs;
    private WithMediaStreamerContainerAppService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity currActivity = getActivity();

        // RtmpClientPrefs reads the default shared preferences for this activity's context.
        rtmpClientPrefs = new RtmpClientPrefs(currActivity);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.preferences_rtmp_client);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a MstreamerProviderPreferenceActivity, otherwise this cast throws; the
        // service may still be null here if the activity is not yet bound.
        MstreamerProviderPreferenceActivity m = (MstreamerProviderPreferenceActivity) requireActivity();
        service = (WithMediaStreamerContainerAppService) m.getAppService();
        initSummaryPerPrefs();
        // The key list is filled just before this refresh.
        updateAllPrefSummary();

        // Registration follows the summary refresh, and onPause removes it, so changes made while
        // paused do not reach the streamer.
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
        if (RtmpClientPrefs.PREF_RTMPCLIENT_URL.equals(key)) {
            // A URL change that arrives before a service was captured stops with an exception.
            if (service == null) {
                throw new RuntimeException("Parameter should not be NULL");
            }
            MediaStreamer mediaStreamer = service.getMediaStreamerContainer().getActiveMediaStreamer();
            // With no active streamer there is nothing to notify.
            if (mediaStreamer != null) {
                mediaStreamer.onConfigUpdated();
            }
        }
    }

    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.RTMP_CLIENT;
    }

    private void initSummaryPerPrefs() {
        // Clearing first keeps repeated onResume calls from adding the key twice.
        mDefaultSummaryPrefs.clear();
        mDefaultSummaryPrefs.add(RtmpClientPrefs.PREF_RTMPCLIENT_URL);
    }

    @Override
    protected void updateCustomSummary(String prefToUpdate) {
        Preference preference = findPreference(prefToUpdate);

        switch (prefToUpdate) {
            case RtmpClientPrefs.PREF_RTMPCLIENT_URL: {
                String curr = rtmpClientPrefs.getRtmpClientUrl();
                // The cast assumes the XML declares an EditTextPreference for this key; a missing
                // preference skips the update.
                EditTextPreference e = (EditTextPreference) preference;
                if (e != null) {
                    // A null or empty URL clears the field and shows the sa_na text in the summary
                    // instead.
                    if (curr != null && !curr.isEmpty()) {
                        e.setText(curr);
                    } else {
                        curr = getString(R.string.sa_na);
                        e.setText("");
                    }
                    e.setSummary(getString(R.string.rtmpclient_url_summary, curr));
                }
                break;
            }
            default:
                // Any key routed here other than the URL throws.
                throw new RuntimeException("Unhandled switch ");

        }
    }

    @Override
    protected void updateFieldCalled(String prefToUpdate) {


    }

}
