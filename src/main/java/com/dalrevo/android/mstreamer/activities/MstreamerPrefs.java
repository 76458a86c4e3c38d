/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the chosen
 * streaming provider, the DJI transcoding mode and the transcoding bitrate. Each getter falls back
 * to a fixed default when its key is absent, and each setter writes through PrefsUtils. The keys
 * and option arrays are public, so the settings screens use the same names.
 */
package com.dalrevo.android.mstreamer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrevo.android.mstreamer.DJITranscodingUse;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.shared.utils.PrefsUtils;

public class MstreamerPrefs {

    public static final String PREF_MSTREAMER_CAT_KEY = "PREF_MSTREAMER_CAT_KEY";
    public static final String PREF_MSTREAMER_PROVIDER_KEY = "PREF_MSTREAMER_PROVIDER_KEY";
    public static final String PREF_MSTREAMER_PROVIDER_SETTINGS_KEY = "PREF_MSTREAMER_PROVIDER_SETTINGS_KEY";

    // Supported media streaming provider .
    public static MstreamProviderType[] ENABLED_PROVIDERS = new MstreamProviderType[]{
            MstreamProviderType.NO,
            MstreamProviderType.RTSP_CLIENT,
            MstreamProviderType.UGCS_VIDEOSERVER,
            MstreamProviderType.RTMP_CLIENT,
    };

    // DJI transcoding prefs
    public static final String PREF_USE_DJI_TRANSCODING_KEY = "PREF_USE_DJI_TRANSCODING_KEY";
    /**
     * AUTO is listed first and is also the default returned by getDjiTranscodingUse.
     */
    public static DJITranscodingUse[] ENABLED_DJI_TRANSCODING_USAGE = new DJITranscodingUse[]{
            DJITranscodingUse.AUTO,
            DJITranscodingUse.ENABLED,
            DJITranscodingUse.DISABLED,
    };
    private static final DJITranscodingUse DEFAULT_USE_DJI_TRANSCODING = DJITranscodingUse.AUTO;

    public static final String PREF_DJI_TRANSCODING_BITRATE_KEY = "PREF_DJI_TRANSCODING_BITRATE_KEY";
    /**
     * Returned by getDjiTranscodingBitrate when no bitrate has been stored yet.
     */
    private static final int DEFAULT_DJI_TRANSCODING_BITRATE = 10;

    /**
     * With NO as the default, a fresh install starts with the provider-settings entry disabled.
     */
    private static final MstreamProviderType DEFAULT_MSTREAMER_PROVIDER = MstreamProviderType.NO;

    public final SharedPreferences prefs;

    /**
     * Opens the same default preference file that RtmpClientPrefs uses.
     */
    public MstreamerPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public MstreamProviderType getMstreamProviderType() {
        return PrefsUtils.getEnum(prefs, PREF_MSTREAMER_PROVIDER_KEY, DEFAULT_MSTREAMER_PROVIDER);
    }

    public void setMstreamProviderType(MstreamProviderType mstreamType) {
        PrefsUtils.setEnum(prefs, PREF_MSTREAMER_PROVIDER_KEY, mstreamType);
    }

    public DJITranscodingUse getDjiTranscodingUse() {
        return PrefsUtils.getEnum(prefs, PREF_USE_DJI_TRANSCODING_KEY, DEFAULT_USE_DJI_TRANSCODING);
    }

    public void setDjiTranscodingUse(DJITranscodingUse djiTranscodingUse) {
        PrefsUtils.setEnum(prefs, PREF_USE_DJI_TRANSCODING_KEY, djiTranscodingUse);
    }

    public int getDjiTranscodingBitrate() {
        return PrefsUtils.getInt(prefs, PREF_DJI_TRANSCODING_BITRATE_KEY,
                DEFAULT_DJI_TRANSCODING_BITRATE);
    }

    public void setDjiTranscodingBitrate(int bitrate) {
        PrefsUtils.setInt(prefs, PREF_DJI_TRANSCODING_BITRATE_KEY, bitrate);
    }
}
