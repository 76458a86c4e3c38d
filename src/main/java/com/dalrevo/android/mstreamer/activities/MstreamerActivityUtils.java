/*
 * Builds the media-streamer part of a settings screen and maps streamer enums to string resource
 * ids. initPreferenceFragment fills the provider list from MstreamerPrefs.ENABLED_PROVIDERS and
 * selects the stored provider. It then adds listeners that store a new choice, re-initialise the
 * container and enable or disable the provider-settings entry. Choosing RTMP_CLIENT first asks for
 * RECORD_AUDIO and applies the choice only once the permission is granted. The fragment passed in
 * must also implement PermissionManager, because it is cast to one.
 */
package com.dalrevo.android.mstreamer.activities;

import android.Manifest;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dalrevo.android.mstreamer.DJITranscodingUse;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.R;
import com.dalrevo.android.shared.fragments.PermissionManager;

public final class MstreamerActivityUtils {

    private MstreamerActivityUtils() {
    }

    public static void initPreferenceFragment(PreferenceFragmentCompat preferenceFragment,
                                              MediaStreamerContainer mediaStreamerContainer,
                                              Class<?> mstreamActivityClazz) {

        // Both preferences must already be inflated in the fragment, so call this after its
        // preference XML is loaded; a missing key stops setup with an exception.
        final ListPreference mstreamerProviderPref = preferenceFragment.findPreference(MstreamerPrefs.PREF_MSTREAMER_PROVIDER_KEY);
        if (mstreamerProviderPref == null) {
            throw new RuntimeException("Can't setup media streamer provider, Preference (" +
                    MstreamerPrefs.PREF_MSTREAMER_PROVIDER_KEY + ") not found ");
        }

        final Preference mstreamerProviderSettingsPref = preferenceFragment.findPreference(MstreamerPrefs.PREF_MSTREAMER_PROVIDER_SETTINGS_KEY);
        if (mstreamerProviderSettingsPref == null) {
            throw new RuntimeException("Can't setup media streamer provider specific settings, Preference (" +
                    MstreamerPrefs.PREF_MSTREAMER_PROVIDER_SETTINGS_KEY + ") not found ");
        }

        // The two arrays run in parallel. entryValues hold enum names, so the change listener can
        // parse them back with valueOf, and entries hold the localized labels; for example, index
        // 3 pairs "RTMP_CLIENT" with the rtmpclient_title_settings text.
        final int numOfProvider = MstreamerPrefs.ENABLED_PROVIDERS.length;
        final CharSequence[] entries = new CharSequence[numOfProvider];
        final CharSequence[] entryValues = new CharSequence[numOfProvider];
        for (int i = 0; i < numOfProvider; i++) {
            entryValues[i] = MstreamerPrefs.ENABLED_PROVIDERS[i].name();
            entries[i] = preferenceFragment.getString(getMstreamerProviderNameSettings(MstreamerPrefs.ENABLED_PROVIDERS[i]));
        }

        // Setup preferences ...
        MstreamProviderType currMType = mediaStreamerContainer.getMstreamerPrefs().getMstreamProviderType();
        // Setup provider type
        mstreamerProviderPref.setEntries(entries);
        mstreamerProviderPref.setEntryValues(entryValues);
        mstreamerProviderPref.setValue(currMType.name());
        // Throws ClassCastException if the fragment does not also implement PermissionManager.
        PermissionManager permissionManager = (PermissionManager)preferenceFragment;
        mstreamerProviderPref.setOnPreferenceChangeListener((preference, newValue) -> {
            MstreamProviderType mstreamProviderType = MstreamProviderType.valueOf(newValue.toString());
            // Without RECORD_AUDIO the change is refused for now; the asynchronous permission
            // result decides whether it is applied later.
            if (mstreamProviderType == MstreamProviderType.RTMP_CLIENT && !permissionManager.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                permissionManager.requestPermission(Manifest.permission.RECORD_AUDIO)
                        .thenAccept(isGranted -> {
                            if (isGranted) {
                                updateLiveStreamPrefs(mstreamProviderType,
                                        mediaStreamerContainer,
                                        mstreamerProviderSettingsPref);
                                // The list value is set by hand here because the listener returned
                                // false earlier; setValue does not call the change listener, so
                                // the permission check is not run again.
                                mstreamerProviderPref.setValue(newValue.toString());
                            }
                        });

                // Returning false keeps the old selection shown; if the user denies the
                // permission, nothing is stored and the selection stays unchanged.
                return false;
            }
            updateLiveStreamPrefs(mstreamProviderType,
                    mediaStreamerContainer,
                    mstreamerProviderSettingsPref);
            // Returning true lets the ListPreference accept and show the new selection.
            return true;
        });

        // Setup provider specific settings
        mstreamerProviderSettingsPref.setEnabled(currMType != MstreamProviderType.NO);

        // The provider type is read again from prefs on each click rather than using currMType, so
        // a change made since setup is seen here.
        mstreamerProviderSettingsPref.setOnPreferenceClickListener(preference -> {
            MstreamerPrefs mediaStreamProviderPrefs = mediaStreamerContainer.getMstreamerPrefs();
            MstreamProviderType m = mediaStreamProviderPrefs.getMstreamProviderType();
            if (m == MstreamProviderType.NO) {
                return true;
            }

            Intent lauchIntent = new Intent(preferenceFragment.getActivity(), mstreamActivityClazz);
            preferenceFragment.startActivity(lauchIntent);

            return true;
        });
    }

    public static void onMediaStreamerStatuUpdate(PreferenceFragmentCompat prefFragments,
                                                  MediaStreamerContainer mediaStreamerContainer) {


    }

    /**
     * Gives the labels used in the provider list. It differs from getMstreamerProviderName only
     * for RTMP_CLIENT, and it also covers RTSP_SERVER, which is not in ENABLED_PROVIDERS.
     */
    public static int getMstreamerProviderNameSettings(MstreamProviderType mType) {
        switch (mType) {
            case NO:
                return R.string.mstreamer_provider_no;
            case RTSP_CLIENT:
                return R.string.mstreamer_provider_rtsp_client;
            case RTSP_SERVER:
                return R.string.mstreamer_provider_rtsp_server;
            case UGCS_VIDEOSERVER:
                return R.string.mstreamer_provider_ugcs_videoserver;
            case RTMP_CLIENT:
                return R.string.rtmpclient_title_settings;
            default:
                // Reached by any enum value without a case above.
                throw new RuntimeException("Unhandled switch ");
        }
    }

    public static int getMstreamerProviderName(MstreamProviderType mType) {
        switch (mType) {
            case NO:
                return R.string.mstreamer_provider_no;
            case RTSP_CLIENT:
                return R.string.mstreamer_provider_rtsp_client;
            case RTSP_SERVER:
                return R.string.mstreamer_provider_rtsp_server;
            case UGCS_VIDEOSERVER:
                return R.string.mstreamer_provider_ugcs_videoserver;
            case RTMP_CLIENT:
                return R.string.rtmpclient_title;
            default:
                throw new RuntimeException("Unhandled switch ");
        }
    }

    public static int getDjiTranscodingUseName(DJITranscodingUse djiTranscodingUse) {
        switch (djiTranscodingUse) {
            case ENABLED:
                return R.string.mstreamer_dji_transcoding_enabled;
            case DISABLED:
                return R.string.mstreamer_dji_transcoding_disabled;
            case AUTO:
                return R.string.mstreamer_dji_transcoding_auto;
            default:
                throw new RuntimeException("Unhandled switch ");
        }
    }

    /**
     * Shared by the immediate path and the permission-granted path, so both update state the same
     * way.
     */
    private static void updateLiveStreamPrefs(MstreamProviderType mstreamProviderType,
                                              MediaStreamerContainer mediaStreamerContainer,
                                              Preference mstreamerProviderSettingsPref) {
        // Updates prefs ...
        MstreamerPrefs mediaStreamProviderPrefs = mediaStreamerContainer.getMstreamerPrefs();
        mediaStreamProviderPrefs.setMstreamProviderType(mstreamProviderType);
        // Runs after the new type is stored, so init() reads the new provider.
        mediaStreamerContainer.init();
        mstreamerProviderSettingsPref.setEnabled(mstreamProviderType != MstreamProviderType.NO);
    }

}
