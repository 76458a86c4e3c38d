/*
 * Shared base for RTSP endpoints: it holds the protocol and header-name constants that RtspRequest
 * and RtspResponse use when writing and parsing messages, plus a logger and an optional listener.
 * Subclasses report events through submitMessage and submitError, which hand the listener call to
 * one worker thread. Callbacks therefore arrive on that thread, in the order they were submitted,
 * and not on the caller's thread.
 */
package com.dalrevo.mstreamer.rtsp.common;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dalrevo.android.model.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class CommonClientServer {
    public static final String CRLF = "\r\n";

    public static final String PROTOCOL = "RTSP/1.0";

    public static final String CONTENT_BASE = "Content-Base";
    public static final String CONTENT_LENGTH = "Content-length";
    public static final String CONTENT_TYPE = "Content-type";
    public static final String PUBLIC = "Public";

    // RTSP headers
    public static final String C_SEQ = "CSeq";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String SESSION = "Session";
    public static final String RANGE = "Range";
    public static final String TRANSPORT = "Transport";
    public static final String RTP_INFO = "RTP-Info";
    public static final String USER_AGENT = "User-Agent";
    public static final String SERVER = "Server";
    public static final String AUTHORIZATION = "Authorization";

    public static final int TRANSPORT_UDP = 0x00;
    public static final int TRANSPORT_TCP = 0x01;

    protected final Logger mLogger;
    protected final RtspClientServerListener mListener;

    /**
     * One thread per instance; ThreadFactoryBuilder fills %d with a counter, so the first thread
     * is named thread-worker-RtspClient-0.
     */
    public final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("thread-worker-" + "RtspClient" + "-%d").build());


    public CommonClientServer(final Logger logger, final RtspClientServerListener listener) {
        this.mLogger = logger;
        this.mListener = listener;
    }

    protected void submitMessage(final int message) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed: the task is still queued but does nothing.
                if (mListener != null) {
                    mListener.onMessage(message);
                }
            }
        });
    }

    protected void submitError(final int message, final Exception e) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(message, e);
                }
            }
        });
    }

}
