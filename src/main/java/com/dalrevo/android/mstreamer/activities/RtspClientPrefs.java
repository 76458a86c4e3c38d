/*
 * Stores the RTSP client's connection settings in the app's default SharedPreferences. Each getter
 * reads its key through PrefsUtils and falls back to the matching DEFAULT_ constant, and each
 * setter writes the value back under the same key. A static validator checks a host, port and path
 * set that the caller passes in, so it can test values before they are saved.
 */
package com.dalrevo.android.mstreamer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.shared.utils.PrefsUtils;

public class RtspClientPrefs {

    //********* prefs *******

    public static final String PREF_RTSPCLIENT_SERVER_HOST_KEY = "PREF_RTSPCLIENT_SERVER_HOST_KEY";
    /**
     * An empty default host means a fresh install fails isConnectionParamsValid until a host is
     * saved.
     */
    public static final String DEFAULT_RTSPCLIENT_SERVER_HOST = "";

    public static final String PREF_RTSPCLIENT_SERVER_PORT_KEY = "PREF_RTSPCLIENT_SERVER_PORT_KEY";
    /**
     * 554 is the standard RTSP port.
     */
    public static final int DEFAULT_RTSPCLIENT_SERVER_PORT = 554;

    public static final String PREF_RTSPCLIENT_SERVER_PATH_KEY = "PREF_RTSPCLIENT_SERVER_PATH_KEY";
    public static final String DEFAULT_RTSPCLIENT_SERVER_PATH = "";

    public static final String PREF_RTSPCLIENT_RETRY_INTERVAL_KEY = "PREF_RTSPCLIENT_RETRY_INTERVAL_KEY";
    public static final int DEFAULT_RTSPCLIENT_RETRY_INTERVAL = 3;

    public static final String PREF_RTSPCLIENT_STREAM_NAME_KEY = "PREF_RTSPCLIENT_STREAM_NAME_KEY";
    public static final String DEFAULT_RTSPCLIENT_STREAM_NAME = "";

    //*********

    public final SharedPreferences prefs;

    /**
     * Uses the app-wide default preferences file, the same one UgcsVideoserverClientPrefs and the
     * preference screens use, so key strings must stay unique across them.
     */
    public RtspClientPrefs(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getServerHost(){
        return PrefsUtils.getString(prefs, PREF_RTSPCLIENT_SERVER_HOST_KEY, DEFAULT_RTSPCLIENT_SERVER_HOST);
    }
    public void setServerHost(String url){
        PrefsUtils.setString(prefs, PREF_RTSPCLIENT_SERVER_HOST_KEY , url);
    }

    public int getServerPort(){
        return PrefsUtils.getInt(prefs, PREF_RTSPCLIENT_SERVER_PORT_KEY, DEFAULT_RTSPCLIENT_SERVER_PORT);
    }
    public void setServerPort(int v){
        PrefsUtils.setInt(prefs, PREF_RTSPCLIENT_SERVER_PORT_KEY , v);
    }

    public String getServerPath(){
        return PrefsUtils.getString(prefs, PREF_RTSPCLIENT_SERVER_PATH_KEY, DEFAULT_RTSPCLIENT_SERVER_PATH);
    }
    public void setServerPath(String str){
        PrefsUtils.setString(prefs, PREF_RTSPCLIENT_SERVER_PATH_KEY , str);
    }

    public int getRetryInterval(){
        return PrefsUtils.getInt(prefs, PREF_RTSPCLIENT_RETRY_INTERVAL_KEY, DEFAULT_RTSPCLIENT_RETRY_INTERVAL);
    }

    public void setRetryInterval(int v){
        PrefsUtils.setInt(prefs, PREF_RTSPCLIENT_RETRY_INTERVAL_KEY , v);
    }

    public String getStreamName(){
        return PrefsUtils.getString(prefs, PREF_RTSPCLIENT_STREAM_NAME_KEY, DEFAULT_RTSPCLIENT_STREAM_NAME);
    }

    /**
     * Connection params [ Host - Port - Path ] validator
     */
    public static boolean isConnectionParamsValid(String host, int port, String path){

        // Null and blank hosts are rejected first, so validURL never receives null or
        // whitespace-only input.
        if (host == null || host.trim().isEmpty())
            return false;

        if (!StringUtils.validURL(host))
            return false;

        // Accepts only the usable TCP/UDP range, so 0 or 70000 return false, while 554 passes.
        if (port < 1 || port > 65535)
            return false;

        // A null path is rejected, but an empty path is allowed and skips validPath; for example
        // host ok, port 554, path "" returns true.
        if (path == null)
            return false;

        if (!path.isEmpty())
            if (!StringUtils.validPath(path))
                return false;

        return true;
    }



}
