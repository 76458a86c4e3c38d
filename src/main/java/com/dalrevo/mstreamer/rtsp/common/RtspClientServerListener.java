/*
 * Callbacks an RTSP endpoint uses to report numbered messages, errors with their exception, and
 * state changes.
 */
package com.dalrevo.mstreamer.rtsp.common;

public interface RtspClientServerListener {
    void onMessage(final int messageId);

    void onError(final int messageId, final Exception exception);

    void onStateChange(final int state);
}
