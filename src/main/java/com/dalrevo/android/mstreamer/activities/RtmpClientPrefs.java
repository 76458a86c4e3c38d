/*
 * Reads and writes the RTMP client URL in the default shared preferences, returning an empty
 * string when none is stored.
 */
package com.dalrevo.android.mstreamer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrevo.android.shared.utils.PrefsUtils;

public class RtmpClientPrefs {

    public static final String PREF_RTMPCLIENT_URL = "PREF_RTMPCLIENT_URL";
    /**
     * Empty by default, so the settings screen shows the not-available text until a URL is
     * entered.
     */
    public static final String DEFAULT_PREF_RTMPCLIENT_URL = "";

    public final SharedPreferences prefs;

    public RtmpClientPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getRtmpClientUrl() {
        return PrefsUtils.getString(prefs, PREF_RTMPCLIENT_URL, DEFAULT_PREF_RTMPCLIENT_URL);
    }

    public void setRtmpClientUrl(String url) {
        PrefsUtils.setString(prefs, PREF_RTMPCLIENT_URL, url);
    }
}
