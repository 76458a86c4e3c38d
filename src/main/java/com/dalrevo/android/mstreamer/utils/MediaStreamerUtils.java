/*
 * Maps a streaming provider type to a new settings fragment for that provider, creating a fresh
 * instance on each call.
 */
package com.dalrevo.android.mstreamer.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.activities.MstreamerProviderPreferenceFragment;
import com.dalrevo.android.mstreamer.activities.RtmpClientPrefFragment;
import com.dalrevo.android.mstreamer.activities.RtspClientPrefFragment;
import com.dalrevo.android.mstreamer.activities.UgcsVideoserverClientPrefFragment;

public final class MediaStreamerUtils {
    @Nullable
    public static MstreamerProviderPreferenceFragment getMstreamerProviderPreferences(@NonNull MstreamProviderType providerType){
        switch (providerType){
            // NO has no settings screen, so callers must handle null. Any enum value not listed
            // here throws a RuntimeException.
            case NO: return null;
            case RTSP_CLIENT:
                return new RtspClientPrefFragment();
            case UGCS_VIDEOSERVER: return new UgcsVideoserverClientPrefFragment();
            case RTMP_CLIENT: return new RtmpClientPrefFragment();
            default:
                throw new RuntimeException("Unhandled switch ");

        }
    }

    /**
     * The private constructor blocks instances, so the class is used only through its static
     * method.
     */
    private MediaStreamerUtils(){}
}
