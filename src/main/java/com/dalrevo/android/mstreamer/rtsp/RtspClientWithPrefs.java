/*
 * Drives an RTSP client that pushes a raw H.264 camera feed to a server, reading the host, port,
 * path, retry interval and stream name from stored preferences. start and onConfigUpdated queue
 * work on the client's worker thread: they cancel any pending retry, stop the stream, validate the
 * connection settings, and then arm a ParameterDetector. Video frames from the feed provider go to
 * that detector first. Once onReady delivers SPS, PPS and profile level, a packetizer, an
 * H264Stream and a Session are built and the stream starts, and from then on frames go to the
 * packetizer. Errors 1 and 4 schedule start() again after the retry interval, and each client
 * state change is sent as a local broadcast.
 */
package com.dalrevo.android.mstreamer.rtsp;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.activities.RtspClientPrefs;
import com.dalrevo.mstreamer.Session;
import com.dalrevo.mstreamer.rtp.RawH264StreamPacketizer;
import com.dalrevo.mstreamer.rtsp.client.RtspClientImpl;
import com.dalrevo.mstreamer.rtsp.common.RtspClientServerListener;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.ParameterDetector;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;
import com.dalrevo.mstreamer.video.H264Stream;

import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RtspClientWithPrefs implements MediaStreamer, ParameterDetector.OnReadyCallback,
        VideoFeedProvider.VideoFeedConsumer, RtspClientServerListener {
    private static final String TAG = RtspClientWithPrefs.class.getSimpleName();
    @NonNull
    private final RtspClientImpl theClient;
    @NonNull
    private final RtspClientPrefs prefs;
    @NonNull
    private final Logger mLogger;
    /**
     * Delayed restart scheduled by onError. While it is set and the client state is 0, getStatus
     * reports WAITING_RETRY. start, stop and onConfigUpdated cancel and clear it, and it also
     * clears itself when it fires.
     */
    @Nullable
    private ScheduledFuture retryFuture;
    /**
     * True from a queued start until onReady. While it is set, getStatus reports
     * WAITING_FOR_STREAM whatever the client state is. logStreamParams clears it so that onReady
     * only logs.
     */
    private boolean startRequested = false;
    /**
     * Written on the worker or calling thread and read on the feed thread in onVideoReceive, hence
     * volatile. Non-null means incoming frames are still being fed to parameter detection.
     */
    private volatile ParameterDetector parameterDetector;
   @NonNull
    private final VideoFeedProvider mFeedProvider;
    @NonNull
    private final LocalBroadcastManager broadcastManager;
    @Deprecated
    volatile RawH264StreamPacketizer h264Packetizer;
    private MediaStreamerContainer mediaStreamerContainer;
    /**
     * Seconds to wait before a retry, re-read from prefs on each start. A value of 0 or less turns
     * retries off in onError.
     */
    private int retryInterval=0;
    public RtspClientWithPrefs(@NonNull Context context, @NonNull Logger logger,
                               @NonNull VideoFeedProvider feedProvider,
                               @NonNull IframeProvider iframeProvider
            , @NonNull LocalBroadcastManager broadcastManager
            , @NonNull MediaStreamerContainer mediaStreamerContainer)
    {
        this.prefs = new RtspClientPrefs(context);
        this.mLogger = logger;
        this.mFeedProvider = feedProvider;
        this.broadcastManager = broadcastManager;
        theClient = new RtspClientImpl(logger,this);
        theClient.setTransportMode(1);
        // Registering in the constructor means frames can arrive before start. They are dropped
        // then, since no detector exists and the client is not streaming.
        feedProvider.setExternalFeedConsumer(this);
        this.mediaStreamerContainer = mediaStreamerContainer;
    }
    @Override
    public void onConfigUpdated() {
        // The cancel runs on the worker, in the same place the retry task is scheduled.
        // cancel(false) does not interrupt a retry that is already running.
        theClient.worker.submit(new Runnable() {
            @Override
            public void run() {
                if (retryFuture != null) {
                    retryFuture.cancel(false);
                    retryFuture = null;
                }
            }
        });
        theClient.stopStream();

        theClient.worker.submit(new Runnable() {
            @Override
            public void run() {
                //prepare streamer
                String host = prefs.getServerHost();
                int port = prefs.getServerPort();
                String path = prefs.getServerPath();

                // On invalid settings a state broadcast is still sent so listeners refresh, and
                // the client keeps its previous address.
                if (! RtspClientPrefs.isConnectionParamsValid(host,port,path)) {
                    mLogger.w(TAG, "Can't configure RTSP client as connection params are invalid");
                    submitStateUpdate();
                    return;
                }
                theClient.setServerAddress(host, port);
                theClient.setStreamPath(path);
                retryInterval = prefs.getRetryInterval();
                mLogger.w(TAG,"startRequested");
                // Address and retry settings are applied even while the container is stopped, but
                // detection, and so streaming, is armed only when the container is started.
                if (!mediaStreamerContainer.getIsStarted()){
                    return;
                }
                startRequested = true;
                parameterDetector = new ParameterDetector(RtspClientWithPrefs.this);
            }
        });

    }

    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.RTSP_CLIENT;
    }


    @Override
    @MainThread
    public boolean start(){
        // When the container is not started, nothing is queued and the client is not stopped.
        if (!mediaStreamerContainer.getIsStarted()){
            return false;
        }
        mLogger.i(TAG, "Starting RTSP client...");
        theClient.worker.submit(new Runnable() {
            @Override
            public void run() {
                if (retryFuture != null) {
                    retryFuture.cancel(false);
                    retryFuture = null;
                }
            }
        });
        theClient.stopStream();

        theClient.worker.submit(new Runnable() {
            @Override
            public void run() {
                //prepare streamer
                String host = prefs.getServerHost();
                int port = prefs.getServerPort();
                String path = prefs.getServerPath();

                if (! RtspClientPrefs.isConnectionParamsValid(host,port,path)) {
                    mLogger.w(TAG, "Can't configure RTSP client as connection params are invalid");
                    submitStateUpdate();
                    return;
                }
                theClient.setServerAddress(host, port);
                theClient.setStreamPath(path);
                retryInterval = prefs.getRetryInterval();

                mLogger.i(TAG, "Starting client, but first we need to detect current stream parameters");
                startRequested = true;
                parameterDetector = new ParameterDetector(RtspClientWithPrefs.this);
            }
        });

        //enable transcoding if needed
        mFeedProvider.useTranscodedDataIfNeeded();

        return true;
    }

    public void logStreamParams() {
        mLogger.i(TAG, "LogStreamParams...");
        mLogger.i(TAG, "theClient.isStreaming = " + theClient.isStreaming());
        // Only one detector exists at a time. If a start is still detecting, this logging request
        // is refused.
        if (parameterDetector == null) {
            // detect parameters only for logging, without starting the stream
            startRequested = false;
            parameterDetector = new ParameterDetector(this);
        } else {
            mLogger.i(TAG, "Can't LogStreamParams, as PD is not NULL.");
        }
    }

    @Override
    public boolean stop(){
        // The same resets are repeated on the worker thread, so state written there by start tasks
        // is also cleared on that thread.
        theClient.worker.submit(new Runnable() {
            @Override
            public void run() {
                if (retryFuture != null) {
                    retryFuture.cancel(false);
                    retryFuture = null;
                }
                startRequested = false;
                parameterDetector = null;
            }
        });
        startRequested = false;
        parameterDetector = null;
        h264Packetizer = null;
        theClient.stopStream();

        //disable transcoding if needed
        mFeedProvider.stopUseTranscodingIfNeeded();
        return true;
    }

    @Override
    public void destroy() {
        //detach from the video feed
        mFeedProvider.setExternalFeedConsumer(null);
    }

    @Override
    public void switchCamera(CameraID selectedCameraId) {
        // do nothing;
    }

    @Override
    public void TelemetryUpdated() {
        // do nothing;
    }

    @Override
    public void UpdateTailNumber(String tailNumber) {
        // do nothing;
    }

    @Override
    public MediaStreamerStatusDto getStreamsStatus() {
        // do nothing;
        return null;
    }

    @Override
    public boolean isRunning() {
        return theClient.isStreaming();
    }

    @Override
    @NonNull
    @AnyThread
    public String getStatusString() {
        // Depends only on isStreaming, so waiting, connecting and retrying all read "Ready to
        // stream".
        return isRunning() ? "Streaming" : "Ready to stream";
    }

    @Override
    @NonNull
    @AnyThread
    public MediaStreamerStatus getStatus() {
        MediaStreamerStatus status = new MediaStreamerStatus();
        // A pending start takes priority over the client state.
        if (startRequested) {
            status.stus = MediaStreamerStatus.StatusType.WAITING_FOR_STREAM;
            return status;
        }
        int clientState = theClient.getState();
        // Client states map as follows: 0 is IDLE, or WAITING_RETRY when a retry is pending; 1 is
        // CONNECTING; 2 is CONNECTED with overflow and bit rate; 3 is IDLE. Any other value
        // throws.
        switch (clientState) {
            case 0:
                status.stus = retryFuture == null ? MediaStreamerStatus.StatusType.IDLE : MediaStreamerStatus.StatusType.WAITING_RETRY;
                break;
            case 1:
                status.stus = MediaStreamerStatus.StatusType.CONNECTING;
                break;
            case 2:
                status.stus = MediaStreamerStatus.StatusType.CONNECTED;
                status.overflow = theClient.hasOverflow;
                final RawH264StreamPacketizer packetizer = h264Packetizer;
                // With no packetizer, for example right after stop, the bit rate reads 0.
                status.bitRate = packetizer == null ? 0 : packetizer.getRtpSocket().averageBitRate();
                break;
            case 3:
                status.stus = MediaStreamerStatus.StatusType.IDLE;
                break;
            default:
                throw new RuntimeException("Unhandled switch ");
        }

        mLogger.d(TAG, String.format(Locale.US, "theClient status is %s %d %s", status.stus.toString(), status.bitRate, status.overflow));
        return status;
    }

    @Override
    public void onMessage(int messageCode) {
        //do nothing
    }

    @Override
    public void onReady(final ParameterDetector.StreamParameters streamParameters) {
        // Cleared first so that onVideoReceive stops feeding the detector and logStreamParams can
        // start a new one.
        parameterDetector = null;
        mLogger.i(TAG, streamParameters.debugStr);
        // When false, as after logStreamParams, the detected parameters are only logged.
        if (startRequested) {
            startRequested = false;
            // A new packetizer is made for each start and tied to the client's overflow listener,
            // which is what feeds hasOverflow in getStatus.
            h264Packetizer = new RawH264StreamPacketizer(mLogger,theClient.getQueueOverflowListener());
            H264Stream h264Stream = new H264Stream(mLogger,h264Packetizer);
            h264Stream.setStreamParams(streamParameters.spsStr, streamParameters.ppsStr, streamParameters.profileLevel);
            Session session = new Session();
            session.setSessionName(prefs.getStreamName());
            theClient.setSession(session);
            theClient.getSession().addVideoTrack(h264Stream);
            // Once isStreaming turns true, onVideoReceive routes frames to the packetizer.
            theClient.startStream();
        }
    }


    @Override
    public void onVideoReceive(byte[] data, int dataLength) {

        //feed data to parameter detector (until it processed all its config data) (for first time only)
        ParameterDetector detector = parameterDetector;
        // The detector and packetizer checks are independent, so one frame can go to both.
        if (detector != null) {
            detector.feedRaw(data, dataLength);
        }

        //if we're already streaming, feed data to the packetizer
        if (theClient.isStreaming()) {
            //normal streaming
            RawH264StreamPacketizer packetizer = h264Packetizer;
            if (packetizer != null) {
                packetizer.feedRaw(data, dataLength);
            } else {
                mLogger.e(TAG, "Streaming, but h264Packetizer==null");
            }
        }


    }

    @Override
    public void onError(int error, Exception e) {
        // Example: with retryInterval 5 and error 1 or 4, start() runs on the worker 5 seconds
        // later. Other error codes, or an interval of 0, schedule nothing.
        if ((error == 1 ||
                error == 4) &&
                retryInterval > 0) {
            retryFuture = theClient.worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // Cleared before start() so that start's cancel step finds nothing to cancel.
                    retryFuture = null;
                    start();
                }
            }, retryInterval, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStateChange(int newState) {
        mLogger.i(TAG, "onStateChange = " + newState);
        submitStateUpdate();
    }

    /**
     * notify listeners that the streamer state changed
     */
    private void submitStateUpdate() {
        // The intent carries no extras, so receivers must query getStatus for the new state.
        Intent msg = new Intent("com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED");
        broadcastManager.sendBroadcast(msg);
    }

    //------dummy methods follows
    public void testResetNaluBuffer() {}
}
