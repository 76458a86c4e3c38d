/*
 * Runs an RTSP publishing connection over one TCP control socket. The setters fill a staging
 * parameter object, and startStream queues startStreamRun on the worker. That run takes a snapshot
 * of the parameters, configures the Session, connects, and sends OPTIONS, ANNOUNCE with the SDP,
 * one SETUP per track and RECORD before starting the session. The lifecycle lives in an
 * AtomicInteger that moves STOPPED, STARTING, STARTED, STOPPING and back to STOPPED, and
 * compareAndSet guards let only one start or stop path go ahead. Failures from the handshake, a
 * TCP stream error, a queue overflow error or the UDP OPTIONS monitor end in abort, which resets
 * everything to STOPPED.
 */
package com.dalrevo.mstreamer.rtsp.client;

import com.dalrevo.android.model.network.HttpStatus;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.Session;
import com.dalrevo.mstreamer.Stream;
import com.dalrevo.mstreamer.rtsp.common.CommonClientServer;
import com.dalrevo.mstreamer.rtsp.common.RtspClientServerListener;
import com.dalrevo.mstreamer.rtsp.common.RtspRequest;
import com.dalrevo.mstreamer.rtsp.common.RtspResponse;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

public class RtspClientImpl extends CommonClientServer implements RtspClient {
    public static final String TAG = RtspClientImpl.class.getSimpleName();

    /**
     * Reads the control socket's input as UTF-8. Each request reads its response from this reader
     * straight after sending, so requests must stay strictly one at a time.
     */
    private BufferedReader mBufferedReader;
    /**
     * Given to every track during a TCP-mode SETUP. On a stream error it moves STARTED to STOPPING
     * at most once, reports ERROR_CONNECTION_LOST, stops the session and aborts without sending
     * TEARDOWN.
     */
    private final Stream.TcpStreamErrorListener tcpStreamErrorListener;
    /**
     * Keepalive for UDP mode. While STARTED it sends OPTIONS and reschedules itself 6 seconds
     * later. An IOException reports the lost connection, stops the session and aborts without
     * TEARDOWN, which ends the polling.
     */
    private final Runnable mConnectionMonitor = new Runnable() {
        @Override
        public void run() {
            if (mState.get() == STATE_STARTED) {
                try {
                    sendRequestOption();
                    mConnectionMonitorFuture = worker.schedule(mConnectionMonitor, 6, TimeUnit.SECONDS);
                } catch (final IOException e) {
                    mLogger.e(TAG, "Connection lost with the server...");
                    submitError(ERROR_CONNECTION_LOST, e);
                    if (mParameters != null && mParameters.session != null) {
                        mParameters.session.stop();
                    }

                    abort(false);
                }
            }
        }
    };

    /**
     * Buffered output of the control socket. In TCP mode the same stream is also handed to the
     * tracks, so media frames share it with RTSP requests.
     */
    private OutputStream mOutputStream;
    /**
     * Snapshot of mTmpParameters taken at each start. Every request reads from it, so setter calls
     * made while streaming only take effect on the next start.
     */
    private RtspClientParameters mParameters = null;
    private Socket mSocket;
    /**
     * Holds one of the STATE_* values. Transitions that race with other threads use compareAndSet.
     */
    private final AtomicInteger mState = new AtomicInteger(STATE_STOPPED);

    /**
     * Reset to 0 at each start and pre-incremented by every request, so the first OPTIONS carries
     * CSeq 1, then ANNOUNCE 2, and so on.
     */
    private int mCSeq = 0;
    /**
     * Null until ANNOUNCE or the first SETUP returns a Session header. Cleared at start and in
     * abort.
     */
    private String remoteServerSessionId;
    private ScheduledFuture<?> mConnectionMonitorFuture;
    private ScheduledFuture<?> mRetryConnectionFuture;

    private final Stream.QueueOverflowListener queueOverflowListener;
    /**
     * True between an overflow warning and its resolution, and reset at each start. Each change is
     * followed by an onStateChange callback carrying the unchanged state, so listeners can read
     * the new value.
     */
    public boolean hasOverflow = false;

    public Stream.QueueOverflowListener getQueueOverflowListener(){
        return queueOverflowListener;
    }

    /**
     * Staging values written by the setters. They default to UDP transport and the default user
     * agent.
     */
    private final RtspClientParameters mTmpParameters = new RtspClientParameters();


    public RtspClientImpl(final Logger logger, final RtspClientServerListener listener) {
        super(logger, listener);
        // 0 = UDP transport
        mTmpParameters.transport = 0;
        mTmpParameters.userAgent = DEFAULT_USER_AGENT_NAME;

        tcpStreamErrorListener = (e) -> {
            if (mState.compareAndSet(STATE_STARTED, STATE_STOPPING)) {
                mLogger.e(TAG, "Connection lost with the server... " + e.getMessage());
                submitError(ERROR_CONNECTION_LOST, e);
                if (mParameters != null && mParameters.session != null) {
                    mParameters.session.stop();
                }
                abort(false);
            }
        };

        // Warnings and resolutions only toggle hasOverflow and notify. An overflow error is
        // handled like a lost connection and guarded by the same compareAndSet as
        // tcpStreamErrorListener, so only one of them tears down.
        queueOverflowListener = new Stream.QueueOverflowListener() {
            @Override
            public void onQueueOverflowWarning(long value) {
                submitMessage(MESSAGE_CONNECTION_OVERFLOW);
                hasOverflow = true;
                mListener.onStateChange(mState.get());
            }

            @Override
            public void onQueueOverflowResolved(final int value) {
                submitMessage(MESSAGE_CONNECTION_RECOVERED);
                hasOverflow = false;
                mListener.onStateChange(mState.get());
            }

            @Override
            public void onQueueOverflowError(int code) {
                if (mState.compareAndSet(STATE_STARTED, STATE_STOPPING)) {
                    mLogger.e(TAG, "QueueOverflow... ");
                    submitError(ERROR_CONNECTION_LOST, null);
                    if (mParameters != null && mParameters.session != null) {
                        mParameters.session.stop();
                    }
                    abort(false);
                }

            }
        };
    }

    /**
     * Sets the name of the client.
     */
    @Override
    public void setClientName(final String name) {
        mTmpParameters.userAgent = name;
    }

    @Override
    public void setSession(final Session session) {
        mTmpParameters.session = session;
    }

    @Override
    public Session getSession() {
        return mTmpParameters.session;
    }

    @Override
    public void setServerAddress(final String host, final int port) {
        mTmpParameters.port = port;
        mTmpParameters.host = host;
    }

    @Override
    public void setCredentials(final String username, final String password) {
        mTmpParameters.username = username;
        mTmpParameters.password = password;
    }

    @Override
    public void setStreamPath(final String path) {
        // A null path is rejected here because the path is concatenated into every request URI.
        if (path == null)
            throw new RuntimeException("Path is NULL");
        mTmpParameters.path = path;
    }

    @Override
    public void setTransportMode(final int transport) {
        // 1 = TCP, 0 = UDP
        if (transport != 1 && transport != 0)
            throw new RuntimeException("setTransportMode - incorrect mode");

        // Only 0 (UDP) or 1 (TCP) reach this point, which matches the two branches in
        // sendRequestSetup.
        mTmpParameters.transport = transport;
    }

    @Override
    public boolean isStreaming() {
        return mState.get() == STATE_STARTED;
    }

    @Override
    public int getState() {
        return mState.get();
    }

    @Override
    public void startStream() {
        // Checked on the caller's thread so a missing setter call throws at once instead of
        // failing on the worker.
        if (mTmpParameters.host == null) {
            throw new IllegalStateException("setServerAddress(host, port) has not been called!");
        }

        if (mTmpParameters.session == null) {
            throw new IllegalStateException("setSession(session) has not been called!");
        }

        // Create task & execute
        worker.submit(this::startStreamRun);

    }

    /**
     * Runs on the worker. Any failure after the connect attempt ends in abort, so the state never
     * stays at STARTING.
     */
    private void startStreamRun() {
        // Only a stopped client may start. A second start while one is running logs a warning and
        // returns.
        if (!mState.compareAndSet(STATE_STOPPED, STATE_STARTING)) {
            mLogger.w(TAG, "startStream requested, but we are not in STATE_STOPPED");
            return;
        }
        hasOverflow = false;
        onStateChange();
        mLogger.i(TAG, "Starting stream...");

        // A shallow copy, so the Session object is still shared with mTmpParameters.
        mParameters = mTmpParameters.cloneMe();

        mParameters.session.setDestination(mParameters.host);

        mLogger.i(TAG, String.format(Locale.US, "Connecting to RTSP server at %s:%d ...", mParameters.host, mParameters.port));

        try {
            // If configuration fails, the state goes straight back to STOPPED without opening a
            // socket or submitting an error. The session is cleared only in the snapshot.
            mParameters.session.syncConfigure();
        } catch (final Exception e) {
            mParameters.session = null;
            mState.set(STATE_STOPPED);
            onStateChange();
            return;
        }

        // Per-run protocol state is reset before the first request of the new connection.
        remoteServerSessionId = null;
        mCSeq = 0;

        // A new socket is made on each start, and the connect gives up after
        // CONNECTION_TIME_OUT_MS (3000 ms).
        mSocket = new Socket();
        try {
            mSocket.connect(new InetSocketAddress(mParameters.host, mParameters.port), CONNECTION_TIME_OUT_MS);
            mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            mOutputStream = new BufferedOutputStream(mSocket.getOutputStream());

        } catch (final IOException e) {
            mLogger.w(TAG, "ERROR_CONNECTION_FAILED " + e.getMessage());
            submitError(ERROR_CONNECTION_FAILED, e);
            // No RTSP session exists yet, so abort skips TEARDOWN.
            abort(false);
            return;
        }

        // The order matters. ANNOUNCE delivers the SDP that defines the trackIDs SETUP refers to,
        // and RECORD needs the session id fixed by SETUP.
        try {
            sendRequestOption();
            sendRequestAnnounce();
            sendRequestSetup();
            sendRequestRecord();
        } catch (final Exception e) {
            mLogger.w(TAG, "ERROR_CONNECTION_FAILED " + e.getMessage());
            submitError(ERROR_CONNECTION_FAILED, e);
            // Once requests have been exchanged, abort tries a TEARDOWN before closing the socket.
            abort(true);
            return;
        }

        try {
            // Media starts only after RECORD is accepted, and only then is STARTED published.
            mParameters.session.syncStart();
            mState.set(STATE_STARTED);
            onStateChange();
            // UDP has no socket error callback, so the connection is polled with OPTIONS
            if (mParameters.transport == 0) {
                mConnectionMonitorFuture = worker.schedule(mConnectionMonitor, 6, TimeUnit.SECONDS);
            }
        } catch (final Exception e) {
            // A failure in syncStart sends TEARDOWN and returns to STOPPED, but submits no error.
            abort(true);
        }
    }

    @Override
    public void stopStream() {
        worker.submit(this::stopStreamRun);
    }

    private void stopStreamRun() {
        // Only a started client is stopped. A stop during STARTING logs a warning and does
        // nothing.
        if (!mState.compareAndSet(STATE_STARTED, STATE_STOPPING)) {
            mLogger.w(TAG, "stopStream requested, but we are not in STATE_STARTED");
            return;
        }
        onStateChange();

        mLogger.i(TAG, "stopping all session...");

        if (mParameters != null && mParameters.session != null) {
            mParameters.session.stop();
        }

        abort(true);
    }

    /**
     * Shared cleanup for every failure and stop path. Errors from TEARDOWN and close are swallowed
     * so the later steps still run.
     */
    private void abort(final boolean sendTeardown) {
        if (mSocket != null) {
            if (sendTeardown) {
                try {
                    sendRequestTeardown();
                } catch (final Exception ignore) {
                }
            }
            try {
                mSocket.close();
            } catch (final Exception ignore) {
            }
        }

        // cancel(false) does not interrupt a monitor run that is already in progress.
        if (mConnectionMonitorFuture != null) {
            mConnectionMonitorFuture.cancel(false);
            mConnectionMonitorFuture = null;
        }
        if (mRetryConnectionFuture != null) {
            mRetryConnectionFuture.cancel(false);
            mRetryConnectionFuture = null;
        }

        // The state is set unconditionally, so abort also ends a STARTING or STOPPING run.
        mState.set(STATE_STOPPED);
        remoteServerSessionId = null;
        onStateChange();
    }

    /**
     * Used both in the handshake and as the UDP keepalive. The response status is not checked
     * here, but the send or parse can throw IOException.
     */
    private void sendRequestOption() throws IOException {
        final RtspRequest optionRequest = RtspRequest.newBuilder()
                .setMethod("OPTIONS")
                .setUri("rtsp://" + mParameters.host + ":" + mParameters.port + mParameters.path)
                .addHeader("CSeq", ++mCSeq)
                .addHeader("User-Agent", mParameters.userAgent)
                .build();

        mLogger.d(TAG, "Sending OPTIONS...");
        optionRequest.send(mOutputStream, mLogger);

        mLogger.d(TAG, "Reading OPTIONS...");

        RtspResponse.parseResponse(mBufferedReader, optionRequest, mLogger);
    }

    private void sendRequestAnnounce() throws IllegalStateException, IOException {

        // The SDP comes from the session that syncConfigure prepared earlier.
        final String body = mParameters.session.getSessionDescription();
        final RtspRequest request = RtspRequest.newBuilder()
                .setMethod("ANNOUNCE")
                .setUri("rtsp://" + mParameters.host + ":" + mParameters.port + mParameters.path)
                .addHeader("CSeq", ++mCSeq)
                .addHeader("User-Agent", mParameters.userAgent)
                .setContent("application/sdp", body)
                .build();

        mLogger.d(TAG, "Sending ANNOUNCE...");
        request.send(mOutputStream, mLogger);

        mLogger.d(TAG, "Reading ANNOUNCE...");

        final RtspResponse response = RtspResponse.parseResponse(mBufferedReader, request, mLogger);

        // Response header names are looked up in lowercase, so every key is lowercased before
        // lookup.
        if (response.headers.containsKey("Server".toLowerCase())) {
            mLogger.d(TAG, "RTSP server name: " + response.headers.get("Server".toLowerCase()));
        } else {
            mLogger.d(TAG, "RTSP server name unknown");
        }

        // The session id is stored before the status check, so a failing ANNOUNCE can still leave
        // an id that abort's TEARDOWN will use.
        if (response.headers.containsKey("Session".toLowerCase())) {
            String sessionId = response.headers.get("Session".toLowerCase());
            if (sessionId != null) {
                remoteServerSessionId = sessionId.trim();
            }
            mLogger.d(TAG, "RTSP server session: " + remoteServerSessionId);
        } else {
            mLogger.w(TAG, "ANNOUNCE response from server has no SESSION ID");
        }

        // A non-OK status throws a RuntimeException, which startStreamRun catches as Exception and
        // aborts with TEARDOWN.
        if (response.status != HttpStatus.OK) {
            final String errorMessage = "ANNOUNCE response status is " + response.status;
            mLogger.e(TAG, errorMessage);
            throw new RuntimeException(response.status.description);
        }
    }

    /**
     * Tries track ids 0 and 1 and skips any track the session returns as null. For example, track
     * 1 asks for interleaved=2-3 over TCP or client_port=5002-5003 over UDP.
     */
    private void sendRequestSetup() throws IOException {
        for (int trackId = 0; trackId < 2; trackId++) {
            Stream stream = mParameters.session.getTrack(trackId);
            if (stream != null) {
                String params;
                if (mParameters.transport == 1) {
                    // Interleaved mode (TCP)
                    final int chSocket = trackId * 2;
                    params = "RTP/AVP/TCP;unicast;interleaved=" + chSocket + "-" + (chSocket + 1) + ";";
                    params += "mode=record";
                } else if (mParameters.transport == 0) {
                    // Unicast mode (UDP), client ports 5000+ per track
                    final int clientSocket = 5000 + trackId * 2;
                    params = "RTP/AVP/UDP;unicast;client_port=" + clientSocket + "-" + (clientSocket + 1) + ";";
                    params += "mode=receive";
                } else {
                    throw new IOException("Invalid transport in params.");
                }

                // Each track's URI is the stream URI with /trackID=<n> appended.
                final String uri = "rtsp://" + mParameters.host + ":" + mParameters.port + mParameters.path + "/trackID=" + trackId;

                final RtspRequest.Builder requestBuilder = RtspRequest.newBuilder()
                        .setMethod("SETUP")
                        .setUri(uri)
                        .addHeader("CSeq", ++mCSeq)
                        .addHeader("User-Agent", mParameters.userAgent)
                        .addHeader("Transport", params);

                // The Session header is sent once an id is known, either from ANNOUNCE or from the
                // previous track's SETUP.
                if (remoteServerSessionId != null) {
                    requestBuilder.addHeader("Session", remoteServerSessionId);
                }

                mLogger.d(TAG, "Sending SETUP...");
                final RtspRequest setupRequest = requestBuilder.build();
                setupRequest.send(mOutputStream, mLogger);

                mLogger.d(TAG, "Reading SETUP...");
                final RtspResponse response = RtspResponse.parseResponse(mBufferedReader, setupRequest, mLogger);

                String serverSessionId = null;
                if (response.headers.containsKey("Session".toLowerCase())) {
                    String sessionIdStr = response.headers.get("Session".toLowerCase());
                    if (sessionIdStr != null) {
                        serverSessionId = sessionIdStr.trim();
                    }
                }

                // A SETUP response without a Session header fails the whole start.
                if (serverSessionId == null) {
                    throw new IOException("Invalid response from server, server must send a Session id");
                }

                // The first id seen is adopted. Every later response must match it, or the start
                // fails.
                if (remoteServerSessionId == null) {
                    remoteServerSessionId = serverSessionId;
                    mLogger.i(TAG, "Server created a session id = " + remoteServerSessionId);
                } else {
                    if (!serverSessionId.equals(remoteServerSessionId)) {
                        throw new IOException("Invalid response from server, session id are not equals");
                    }
                }
                if (mParameters.transport == 1) {
                    // The track writes interleaved frames to the control stream on channel
                    // trackId*2, matching the interleaved range requested above.
                    stream.setTcpDestination(mOutputStream, (byte) (trackId * 2), tcpStreamErrorListener);
                } else if (mParameters.transport == 0) {
                    try {
                        String transport = Objects.requireNonNull(response.headers.get("Transport".toLowerCase()));
                        transport = transport.trim();

                        // Groups 3 and 4 of REGEX_TRANSPORT are taken as the server's low and high
                        // RTP ports. A missing header, a failed match or a non-numeric group all
                        // become an IOException.
                        final Matcher m = RtspResponse.REGEX_TRANSPORT.matcher(transport);
                        m.find();
                        int serverPortLow = Integer.parseInt(Objects.requireNonNull(m.group(3)));
                        int serverPortHigh = Integer.parseInt(Objects.requireNonNull(m.group(4)));
                        mLogger.d(TAG, "transport server ports = " + serverPortLow + "-" + serverPortHigh);
                        stream.setUdpDestinationPorts(serverPortLow, serverPortHigh);

                    } catch (Exception e) {
                        throw new IOException("Invalid response from server.");
                    }
                }
            }
        }
    }

    /**
     * Range npt=0.000- asks the server to record from the start. A non-OK status throws, just as
     * in ANNOUNCE.
     */
    private void sendRequestRecord() throws IllegalStateException, IOException {
        final RtspRequest recordRequest = RtspRequest.newBuilder()
                .setMethod("RECORD")
                .setUri("rtsp://" + mParameters.host + ":" + mParameters.port + mParameters.path)
                .addHeader("Range", "npt=0.000-")
                .addHeader("CSeq", ++mCSeq)
                .addHeader("User-Agent", mParameters.userAgent)
                .addHeader("Session", remoteServerSessionId)
                .build();

        mLogger.i(TAG, "Sending RECORD...");
        recordRequest.send(mOutputStream, mLogger);

        mLogger.i(TAG, "Reading RECORD...");
        final RtspResponse response = RtspResponse.parseResponse(mBufferedReader, recordRequest, mLogger);

        if (response.status != HttpStatus.OK) {
            final String errorMessage = "RECORD response status is " + response.status;
            mLogger.e(TAG, errorMessage);
            throw new RuntimeException(response.status.description);
        }
    }

    /**
     * Only sends the request and never reads a response, because abort closes the socket right
     * after.
     */
    private void sendRequestTeardown() throws IOException {
        final RtspRequest teardownRequest = RtspRequest.newBuilder()
                .setMethod("TEARDOWN")
                .setUri("rtsp://" + mParameters.host + ":" + mParameters.port + mParameters.path)
                .addHeader("CSeq", ++mCSeq)
                .addHeader("User-Agent", mParameters.userAgent)
                .addHeader("Session", remoteServerSessionId)
                .addHeader("Content-length", 0)
                .build();
        mLogger.i(TAG, "Sending TEARDOWN...");
        teardownRequest.send(mOutputStream, mLogger);
    }

    /**
     * Always reports the current atomic state rather than a value passed in, so concurrent changes
     * show their latest state.
     */
    private void onStateChange() {
        mListener.onStateChange(mState.get());
    }
}
