/*
 * Typed accessors for the UgCS video server client settings, kept in the app's default
 * SharedPreferences. They cover the discovery choice (SSDP or a custom server), the host, the UDP
 * and URTP ports, the stream protocol and the transcode options. Each getter reads through
 * PrefsUtils with its DEFAULT_ fallback. The bitrate and scale are stored as integer tenths, and
 * separate getters return the raw value for the UI and the converted value for use.
 */
package com.dalrevo.android.mstreamer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrevo.android.shared.utils.PrefsUtils;

public class UgcsVideoserverClientPrefs {

    /**
     * The protocol is stored by constant name and parsed back with valueOf, so renaming a constant
     * breaks previously saved values.
     */
    public enum StreamProtocol{UDP, URTP}

    //********* prefs *******

    public static final String PREF_UGCS_VIDEOSERVER_SSDP_KEY = "PREF_UGCS_VIDEOSERVER_SSDP_KEY";
    /**
     * By default SSDP is on and custom is off, which matches the rule in the fragment that both
     * are never on together.
     */
    public static final boolean DEFAULT_PREF_UGCS_VIDEOSERVER_SSDP_KEY = true;

    public static final String PREF_UGCS_VIDEOSERVER_CUSTOM_KEY = "PREF_UGCS_VIDEOSERVER_CUSTOM_KEY";
    public static final boolean DEFAULT_PREF_UGCS_VIDEOSERVER_CUSTOM_KEY = false;

    public static final String PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY = "PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY";
    public static final String DEFAULT_UGCSRTSPCLIENT_SERVER_HOST = "";

    public static final String PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY = "PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY";
    public static final int DEFAULT_UGCSRTSPCLIENT_SERVER_UDP_PORT = 3338;

    public static final String PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY = "PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY";
    public static final int DEFAULT_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY = 3341;

    public static final String PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY = "PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY";
    /**
     * Must exactly match a StreamProtocol constant name, or getStreamProtocol throws on a fresh
     * install.
     */
    public static final String DEFAULT_PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY = "URTP";

    public static final String PREF_UGCS_VIDEOSERVER_TRANSCODE_KEY = "PREF_UGCS_VIDEOSERVER_TRANSCODE_KEY";
    public static final boolean DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_KEY = false;

    /**
     * This key backs getManualFrameLimitEnabled and setManualFrameLimitEnabled.
     */
    public static final String PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO = "PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO"; // Frame limit
    public static final boolean DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO = false;

    public static final String PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE = "PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE"; // Bitrate
    public static final int DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE = 50;     // Corresponds to 5 MBits per sec


    public static final String PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE = "PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE";
    public static final int DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE = 30;

    public static final String PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE = "PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE"; // Scale / Resolution
    /**
     * Stored in tenths, so getScaleNormalized turns 10 into 1.0.
     */
    public static final int DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE = 10;     // Full resolution

    //*********

    public final SharedPreferences prefs;

    public boolean getUseSSDP(){
        return PrefsUtils.getBoolean(prefs, PREF_UGCS_VIDEOSERVER_SSDP_KEY, DEFAULT_PREF_UGCS_VIDEOSERVER_SSDP_KEY);
    }
    public void setUseSSDP(boolean newValue){
        PrefsUtils.setBoolean(prefs, PREF_UGCS_VIDEOSERVER_SSDP_KEY, newValue);
    }

    public StreamProtocol getStreamProtocol(){
        // valueOf throws IllegalArgumentException if the stored string is not exactly "UDP" or
        // "URTP".
        return StreamProtocol.valueOf(PrefsUtils.getString(prefs, PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY, DEFAULT_PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY));
    }
    public void setStreamProtocol(StreamProtocol proto){
        PrefsUtils.setString(prefs, PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY, proto.name());
    }

    public boolean getUseCustomServer(){
        return PrefsUtils.getBoolean(prefs, PREF_UGCS_VIDEOSERVER_CUSTOM_KEY, DEFAULT_PREF_UGCS_VIDEOSERVER_CUSTOM_KEY);
    }
    public void setUseCustomServer(boolean newValue){
        PrefsUtils.setBoolean(prefs, PREF_UGCS_VIDEOSERVER_CUSTOM_KEY, newValue);
    }

    /**
     * Every instance reads and writes the shared default file, so separate instances see each
     * other's writes.
     */
    public UgcsVideoserverClientPrefs(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getServerHost(){
        return PrefsUtils.getString(prefs, PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY, DEFAULT_UGCSRTSPCLIENT_SERVER_HOST);
    }
    public void setServerHost(String url){
        PrefsUtils.setString(prefs, PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY , url);
    }

    public int getServerUDPPort(){
        return PrefsUtils.getInt(prefs, PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY, DEFAULT_UGCSRTSPCLIENT_SERVER_UDP_PORT);
    }

    public int getServerURTPPort(){
        return PrefsUtils.getInt(prefs, PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY, DEFAULT_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY);
    }

    public boolean getUseTranscode(){
        return PrefsUtils.getBoolean(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_KEY, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_KEY);
    }

    /**
     * Converts stored tenths of Mbit/s into bits per second: the default 50 becomes 5.0 and then
     * 5,000,000. A stored 55 gives 5,500,000.
     */
    public long getManualBitrateBits(){
        int bitMBitsPerSec = PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE);
        // Dividing by 10.0 keeps the fraction; integer division would turn 55 into 5 and lose 0.5
        // Mbit/s.
        double bitMBitsPerSecD = bitMBitsPerSec / 10.0;
        return Math.round(bitMBitsPerSecD * 1000000.0);
    }

    /**
     * Returns the raw tenths value, for example 50, which is the same unit setManualBitrate
     * expects.
     */
    public int getManualBitrate(){
        return PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE);
    }

    public void setManualBitrate(int bitRate){
        PrefsUtils.setInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE, bitRate);
    }

    /**
     * The same stored value expressed in Mbit/s, for example 50 becomes 5.0, before any conversion
     * to bits.
     */
    public double getManualBitrateNormalized(){
        int v = PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_BITRATE_KEY_MANUAL_VALUE);
        return v / 10.0;
    }

    /**
     * Tenths to a factor: 10 becomes 1.0 and 5 becomes 0.5.
     */
    public double getScaleNormalized(){
        int v = PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE);
        return v / 10.0;
    }

    public int getScale(){
        return PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE);
    }

    public void setScale(int scale){
        PrefsUtils.setInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_SCALE_KEY_MANUAL_VALUE, scale);
    }

    public boolean getManualFrameLimitEnabled(){
        return PrefsUtils.getBoolean(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO);
    }

    public void setManualFrameLimitEnabled(boolean v){
        PrefsUtils.setBoolean(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_AUTO, v);
    }


    /**
     * Returned as stored with no scaling; the default is 30.
     */
    public int getManualFrameLimit(){
        return PrefsUtils.getInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE, DEFAULT_PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE);
    }

    public void setManualFrameLimit(int value){
        PrefsUtils.setInt(prefs, PREF_UGCS_VIDEOSERVER_TRANSCODE_FRMLIMIT_KEY_MANUAL_VALUE, value);
    }

}
