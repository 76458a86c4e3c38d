/*
 * Writes RTSP listener events to the logger under TAG: state changes and message ids at info
 * level, errors at error level. Each entry starts with "Log(RTSP)" and a line break.
 */
package com.dalrevo.mstreamer.utils;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.rtsp.common.RtspClientServerListener;

import java.util.Locale;

public class RtspCallbackListenerToLogger implements RtspClientServerListener
{
    public static final String TAG = "RtspCallbackListenerToLogger";

    private final Logger mLogger;

    public RtspCallbackListenerToLogger(Logger logger) {
        this.mLogger = logger;
    }

    @Override
    public void onStateChange(int newState) {
        mLogger.i(TAG, String.format(Locale.US,"Log(%s)%nstate %d", "RTSP", newState));
    }

    @Override
    public void onMessage(int messageId) {
        // %s formats the boxed int id as decimal text, and no locale is given.
        mLogger.i(TAG, String.format("Log(%s)%n%s", "RTSP", messageId));
    }

    @Override
    public void onError(int code, Exception e) {
        // Only the numeric code is put into the logged text.
        mLogger.e(TAG, String.format("Log(%s)%n%s", "RTSP", code));
    }
}
