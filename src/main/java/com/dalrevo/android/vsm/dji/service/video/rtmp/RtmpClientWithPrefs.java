/*
 * Validates the URL and the aircraft on the caller's thread and sets CONNECTING, then runs
 * listener registration, any restart and startStream on one shared worker thread. stop and destroy
 * are queued on that same worker, so they run after any start that is still pending. Status lives
 * in two volatile fields that setStatus writes and announces with a local broadcast; the live
 * stream manager's status callbacks overwrite the same fields. registeredManager is set and
 * cleared only inside worker tasks.
 */
package com.dalrevo.android.vsm.dji.service.video.rtmp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.activities.RtmpClientPrefs;
import com.dalrevo.android.vsm.djishared.R;

import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.sdkmanager.LiveStreamManager;
import timber.log.Timber;

/**
 * Publishes the aircraft's live video (with the tablet's microphone audio) to the RTMP URL set in
 * prefs, through the SDK's live stream manager, which takes the video from the aircraft itself.
 * Status is given as text (bit rate -1), as the manager reports no queue state.
 */
public class RtmpClientWithPrefs implements MediaStreamer, LiveStreamManager.OnLiveChangeListener {

    /**
     * startStream blocks until the manager has connected or failed, so it runs off the caller's
     * thread.
     */
    private static final MyScheduledExecutorService WORKER =
            ThreadUtils.newSingleThreadScheduledExecutor(null, RtmpClientWithPrefs.class);

    private final Context context;
    private final RtmpClientPrefs prefs;
    private final VehicleModelContainer vehicleModelContainer;
    private final MediaStreamerContainer mediaStreamerContainer;
    private final LocalBroadcastManager broadcastManager;

    /**
     * Volatile because worker tasks and manager callbacks write it while other threads read it
     * through getStatus and onConfigUpdated.
     */
    private volatile MediaStreamerStatus.StatusType statusType = MediaStreamerStatus.StatusType.IDLE;
    private volatile String statusText;
    /**
     * The manager this object listens to: null before the first start and after destroy. It is
     * compared by reference, so a second start on the same manager does not register the listener
     * again.
     */
    private LiveStreamManager registeredManager;

    public RtmpClientWithPrefs(Context context, VehicleModelContainer vehicleModelContainer,
                               MediaStreamerContainer mediaStreamerContainer) {
        this.context = context;
        this.prefs = new RtmpClientPrefs(context);
        this.vehicleModelContainer = vehicleModelContainer;
        this.mediaStreamerContainer = mediaStreamerContainer;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.statusText = context.getString(R.string.rtmp_status_ready);
    }

    private static LiveStreamManager getLiveStreamManager() {
        return DJISDKManager.getInstance().getLiveStreamManager();
    }

    @Override
    public boolean start() {
        // While the container is not started, start returns false without changing the status.
        if (!mediaStreamerContainer.getIsStarted()) {
            return false;
        }

        final String url = prefs.getRtmpClientUrl();
        // An empty URL is treated the same as a missing one.
        if (url == null || url.isEmpty()) {
            Timber.w("Can't start RTMP client as the URL is not set");
            setStatus(MediaStreamerStatus.StatusType.FAILURE, context.getString(R.string.rtmp_status_no_url));
            return false;
        }

        final LiveStreamManager liveStreamManager = getLiveStreamManager();
        // Both an aircraft model and an SDK live stream manager are required; if either is
        // missing, start fails.
        if (vehicleModelContainer.getVehicleModel() == null || liveStreamManager == null) {
            Timber.w("Can't start RTMP client: no aircraft");
            setStatus(MediaStreamerStatus.StatusType.FAILURE, context.getString(R.string.rtmp_status_no_aircraft));
            return false;
        }

        // CONNECTING is set before the task is queued, so listeners see progress at once and
        // onConfigUpdated treats a pending start as active.
        setStatus(MediaStreamerStatus.StatusType.CONNECTING, context.getString(R.string.rtmp_status_connecting));
        WORKER.submit(() -> {
            if (registeredManager != liveStreamManager) {
                liveStreamManager.registerListener(this);
                registeredManager = liveStreamManager;
            }
            // A running stream is stopped first, so startStream begins a new session with the URL
            // that is set next.
            if (liveStreamManager.isStreaming()) {
                liveStreamManager.stopStream();
            }
            liveStreamManager.setLiveUrl(url);
            // 0 means the stream started; any other code is formatted into the failure text.
            final int result = liveStreamManager.startStream();
            Timber.i("RTMP startStream to %s: %d", url, result);
            if (result == 0) {
                setStatus(MediaStreamerStatus.StatusType.CONNECTED, context.getString(R.string.rtmp_status_streaming));
            } else {
                setStatus(MediaStreamerStatus.StatusType.FAILURE, context.getString(R.string.rtmp_status_failed, result));
            }
        });
        // true only means the attempt was queued; its outcome arrives later through the status
        // broadcast.
        return true;
    }

    @Override
    public boolean stop() {
        // The stop is queued behind any pending start, and IDLE is set even when nothing was
        // streaming.
        WORKER.submit(() -> {
            if (registeredManager != null && registeredManager.isStreaming()) {
                registeredManager.stopStream();
            }
            setStatus(MediaStreamerStatus.StatusType.IDLE, context.getString(R.string.rtmp_status_ready));
        });
        return true;
    }

    @Override
    public void onStatusChanged(int status) {
        Timber.i("RTMP live status %d", status);
        // STREAMING maps to CONNECTED and STOP maps to IDLE; any other status code becomes
        // FAILURE, with the code shown in the text.
        switch (status) {
            case LiveStreamManager.STATUS_STREAMING:
                setStatus(MediaStreamerStatus.StatusType.CONNECTED, context.getString(R.string.rtmp_status_streaming));
                break;
            case LiveStreamManager.STATUS_STOP:
                setStatus(MediaStreamerStatus.StatusType.IDLE, context.getString(R.string.rtmp_status_ready));
                break;
            default:
                setStatus(MediaStreamerStatus.StatusType.FAILURE, context.getString(R.string.rtmp_status_failed, status));
                break;
        }
    }

    private void setStatus(MediaStreamerStatus.StatusType type, String text) {
        statusType = type;
        statusText = text;
        // Both fields are written before the broadcast, so a receiver that calls getStatus sees
        // the new values.
        broadcastManager.sendBroadcast(new Intent(MediaStreamer.MEDIA_STREAMER_STATE_UPDATED));
    }

    @Override
    public void onConfigUpdated() {
        // A new URL takes effect at once when streaming is on.
        if (isRunning() || statusType == MediaStreamerStatus.StatusType.CONNECTING) {
            // CONNECTING counts as active too, so a URL change during a connection attempt queues
            // another attempt behind the current one.
            start();
        }
    }

    @Override
    public void switchCamera(CameraID id) {
        // the live stream manager follows the aircraft's primary feed
    }

    @Override
    public boolean isRunning() {
        // Asks the manager instead of reading statusType, so the result follows the SDK's real
        // state whatever text was last shown.
        return registeredManager != null && registeredManager.isStreaming();
    }

    @Override
    public MediaStreamerStatus getStatus() {
        final MediaStreamerStatus status = new MediaStreamerStatus();
        status.stus = statusType;
        // The URL is read fresh from prefs, so it can show a URL that was changed after the stream
        // started.
        status.destination = prefs.getRtmpClientUrl();
        status.description = statusText;
        status.bitRate = -1;
        return status;
    }

    @Override
    public String getStatusString() {
        return statusText;
    }

    @Override
    public MediaStreamerStatusDto getStreamsStatus() {
        return null;
    }

    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.RTMP_CLIENT;
    }

    @Override
    public void TelemetryUpdated() {
        // RTMP carries no telemetry
    }

    @Override
    public void UpdateTailNumber(String tailNumber) {
        // RTMP carries no tail number
    }

    @Override
    public void destroy() {
        // Queued behind any pending start or stop; it stops the stream, unregisters the listener
        // and clears the field, so a later start registers again.
        WORKER.submit(() -> {
            if (registeredManager != null) {
                if (registeredManager.isStreaming()) {
                    registeredManager.stopStream();
                }
                registeredManager.unregisterListener(this);
                registeredManager = null;
            }
        });
    }
}
