/*
 * Streams the drone's video and telemetry to a videoserver through a MispStreamer, and picks the
 * server either from user preferences or from SSDP discovery. Video bytes arrive from the
 * VideoFeedProvider in onVideoReceive and go to the current client's streamer. Telemetry is pushed
 * by feedTelemetry on start, on TelemetryUpdated and by a periodic job. Three fixed-delay jobs on
 * WORKER watch the drone serial (starting a stream when it changes), resend telemetry, and stop
 * URTP streams that never connect. MispStreamer status callbacks run on a status HandlerThread,
 * update the client's state, restart failed streams and send a local broadcast; getStreamsStatus
 * turns that state into a status DTO.
 */
package com.dalrevo.android.vsm.dji.service.video.videoserver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.activities.UgcsVideoserverClientPrefs;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.service.OriginLocationService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.misp_streamer.MispStreamer;
import com.dalrevo.mstreamer.rtsp.common.RtspClientServerListener;
import com.dalrevo.mstreamer.utils.ParameterDetector;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Keeps at most one MispStreamerClient in mispStreamerClient. Every start, stop, telemetry and
 * status path reads that field. onConfigUpdated and uriChnaged replace it, and it is set back to
 * null only when an SSDP server is removed.
 */
public class VideoserverClientWithPrefs implements MediaStreamer, ParameterDetector.OnReadyCallback, VideoFeedProvider.VideoFeedConsumer, RtspClientServerListener, UgcsVideoserverSSDPAdapter.SSDPUriListener {

    /**
     * Static, so the scheduled jobs of every instance share this executor.
     */
    private static final MyScheduledExecutorService WORKER = ThreadUtils.newSingleThreadScheduledExecutor(null, GenericUpdateCallback.class);

    /**
     * Handles of the three fixed-delay jobs that the constructor schedules.
     */
    private ScheduledFuture<?> serialNumberChekerJob;
    private ScheduledFuture<?> telemetryStatusJob;
    private ScheduledFuture<?> videoServerConnectionJob;
    /**
     * Largest distance between home and the stored origin, in the unit MathUtils.getDistance2D
     * returns, for which feedTelemetry sends an origin-based altitude.
     */
    private static final double MAX_DISTANCE = 10.0f;

    /**
     * Used both as the telemetryJob delay and as the minimum gap since the last send that it
     * requires, in milliseconds.
     */
    private static final long TELEMETRY_SEND_PERIOD = 5000;
    /**
     * Delay between serialNumberChecker runs, in milliseconds.
     */
    private static final long SERIAL_NUMBER_CHECK_PERIOD = 500;
    /**
     * Delay between connectionCheck runs, in milliseconds.
     */
    private static final long VIDEOSERVER_CONNECTION_CHECK_PERIOD = 1000;
    /**
     * How long a running URTP client may go without reaching OPERATIONAL after its first
     * INITIALIZING status before connectionCheck stops it: 60,000 ms.
     */
    private static final long VIDEOSERVER_INTIAL_TIMEOUT_MS = 60 * 1000;
    /**
     * The ID is fixed, so notifyAboutVersionMismatch replaces its earlier notification instead of
     * adding another.
     */
    private static final String NOTIFICATION_ID = "VIDEO_SERVER_VERSION_MISMATCH_NOTIFICATION";

    private final VideoFeedProvider mFeedProvider;
    private final LocalBroadcastManager broadcastManager;
    private final NotificationManager notificationManager;
    private final OriginLocationService originLocationService;

    /**
     * Time of the last feedTelemetry call. 0 means none yet, and telemetryJob does not send until
     * this is set.
     */
    private long lastTelemetrySend = 0;
    /**
     * Serial of the current vehicle, or empty when none is known. It is sent as vehicleId.
     * uriChnaged needs it before starting a stream, and getStreamsStatus needs it before reporting
     * anything past the no-serial state.
     */
    private String serialNumber = "";
    /**
     * Keeps connectionCheck from entering its body while an earlier run is still inside it.
     */
    private boolean isRunningConnectionCheck = false;

    /**
     * Serial seen by the previous serialNumberChecker run; a difference from it counts as a
     * vehicle change.
     */
    private String oldSerialNumber = "";

    /**
     * Used to read the string resources for status texts and notifications.
     */
    private Context context;
    /**
     * The only videoserver client. It stays null until onConfigUpdated or an SSDP announcement
     * creates one.
     */
    private MispStreamerClient mispStreamerClient;
    private VehicleModelContainer vehicleModelContainer;
    private MediaStreamerContainer mediaStreamerContainer;

    /**
     * Runs the feedTelemetry calls that startSingle posts, on its own HandlerThread.
     */
    private final Handler telemetryHandler;
    /**
     * Runs MispStreamerClient status handling on its own HandlerThread looper, so status changes
     * are processed one at a time in arrival order.
     */
    private final Handler statusHandler;
    /**
     * Source of the server host, ports, protocol, SSDP, custom-server and transcoding settings,
     * read again on each use.
     */
    private final UgcsVideoserverClientPrefs prefs;

    UgcsVideoserverSSDPAdapter ugcsVideoserverSSDPAdapter;
    /**
     * Static lock held by onConfigUpdated and uriChnaged, so only one of them replaces
     * mispStreamerClient at a time, across all instances.
     */
    private static final Object ssdpLocker = new Object();

    /**
     * Registers this instance as the video feed consumer and as the SSDP listener, and starts the
     * telemetry and status handler threads. It then schedules serialNumberChecker, telemetryJob
     * and connectionCheck with no initial delay.
     */
    public VideoserverClientWithPrefs(Context context,
                                      VideoFeedProvider forwarderVideoHandler,
                                      LocalBroadcastManager broadcastManager,
                                      UgcsVideoserverSSDPAdapter ugcsVideoserverSSDPAdapter,
                                      VehicleModelContainer vehicleModelContainer,
                                      MediaStreamerContainer mediaStreamerContainer,
                                      OriginLocationService originLocationService,
                                      NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
        this.originLocationService = originLocationService;
        prefs = new UgcsVideoserverClientPrefs(context);
        this.context = context;

        this.mFeedProvider = forwarderVideoHandler;
        // From here on, video bytes reach onVideoReceive.
        forwarderVideoHandler.setExternalFeedConsumer(this);
        this.broadcastManager = broadcastManager;

        this.vehicleModelContainer = vehicleModelContainer;
        this.mediaStreamerContainer = mediaStreamerContainer;

        this.ugcsVideoserverSSDPAdapter = ugcsVideoserverSSDPAdapter;
        // From here on, SSDP additions and removals reach uriChnaged.
        ugcsVideoserverSSDPAdapter.setSSDPUriListener(this);

        HandlerThread telemetryThread = new HandlerThread("ugcsvideo.service.telemetry.thread");
        telemetryThread.start();
        telemetryHandler = new Handler(telemetryThread.getLooper());

        HandlerThread statusThread = new HandlerThread("ugcsvideo.service.status.thread");
        statusThread.start();
        statusHandler = new Handler(statusThread.getLooper());

        if (serialNumberChekerJob == null) {
            serialNumberChekerJob = WORKER.scheduleWithFixedDelay(this::serialNumberChecker,
                    0L, SERIAL_NUMBER_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        }
        if (telemetryStatusJob == null) {
            telemetryStatusJob = WORKER.scheduleWithFixedDelay(this::telemetryJob,
                    0L, TELEMETRY_SEND_PERIOD, TimeUnit.MILLISECONDS);
        }
        if (videoServerConnectionJob == null) {
            videoServerConnectionJob = WORKER.scheduleWithFixedDelay(this::connectionCheck,
                    0L, VIDEOSERVER_CONNECTION_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * If after VIDEOSERVER_INTIAL_TIMEOUT_MS videoserver not connected to remote - stop it
     */
    private void connectionCheck() {
        // Returns at once if another run is still inside the body.
        if (isRunningConnectionCheck) return;
        // Only a client that is running, has seen INITIALIZING (initialConnectStartTime set) and
        // has never reached OPERATIONAL can time out.
        if (mispStreamerClient == null ||
                mispStreamerClient.operationalConnectStartTime > 0 ||
                !mispStreamerClient.isRunning ||
                mispStreamerClient.initialConnectStartTime == 0) return;

        // Only URTP streams are timed out; UDP streams are left running.
        if (mispStreamerClient.streamProtocol != UgcsVideoserverClientPrefs.StreamProtocol.URTP)
            return;

        isRunningConnectionCheck = true;
        // Example: a first INITIALIZING at 1,000,000 ms gives a deadline of 1,060,000 ms, so a
        // check at 1,060,500 ms stops the stream.
        if (mispStreamerClient.initialConnectStartTime + VIDEOSERVER_INTIAL_TIMEOUT_MS < System.currentTimeMillis()) {
            mispStreamerClient.currentStatus = ClientStreamStatus.CONNECTION_FAILURE;
            // If a FINISHED status follows, OnChange reads this flag and reports
            // CONNECTION_FAILURE instead of FINISHED.
            mispStreamerClient.finishWithError = true;
            // stopSingle clears isRunning, so OnChange does not auto-restart this stream on the
            // status that follows.
            stopSingle(mispStreamerClient);
            mispStreamerClient.reconnectAttempt = 0;

            // Marks media streaming as not started and greys the play button. startSingle then
            // refuses to start until the container is marked started again.
            mediaStreamerContainer.setIsStarted(false);
            mediaStreamerContainer.setButtonStatus(false);
            mediaStreamerContainer.setButtonResource(R.drawable.play_button_gray);

            // Tells broadcast receivers that the status has changed.
            submitStateUpdate();
        }
        isRunningConnectionCheck = false;
    }

    /**
     *  Send telemetry to videoserver
     */
    private void telemetryJob() {
        // No telemetry is sent while there is no vehicle model.
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }
        // Sends only after feedTelemetry has run once and more than TELEMETRY_SEND_PERIOD has
        // passed since then. Example: a last send at 10,000 ms allows a send at 15,001 ms but not
        // at 14,999 ms. Sends from TelemetryUpdated or startSingle push the next periodic send
        // back.
        if (lastTelemetrySend > 0 &&
                lastTelemetrySend + TELEMETRY_SEND_PERIOD < System.currentTimeMillis())
        {
            feedTelemetry();
        }
    }

    /**
     * Builds a Telemetry snapshot from mediaStreamerContainer and hands it to the current
     * streamer. It is called from telemetryJob, from TelemetryUpdated and, through
     * telemetryHandler, from startSingle.
     */
    private void feedTelemetry() {
        // The time is stamped before the client checks, so telemetryJob's timer advances even when
        // nothing is sent.
        lastTelemetrySend = System.currentTimeMillis();
        if (mispStreamerClient == null) {
            return;
        }
        if (mispStreamerClient != null &&
                !mispStreamerClient.isRunning ||
                mispStreamerClient.mispStreamer == null) {
            return;
        }

        MispStreamer.Telemetry telemetry = new MispStreamer.Telemetry();

        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Home stays null when the model or its home is missing, and that turns off the
        // origin-based altitude below.
        Double homeLat = null;
        Double homeLon = null;
        if (vehicleModel != null && vehicleModel.home != null) {
            homeLat = vehicleModel.home.latitude;
            homeLon = vehicleModel.home.longitude;
        }
        Double originLat = originLocationService.getStoredOriginLatitude();
        Double originLon = originLocationService.getStoredOriginLongitude();
        Double originAlt = originLocationService.getStoredOriginAltitude();

        // Use the stored origin altitude only when home lies within MAX_DISTANCE of the stored origin
        if (mediaStreamerContainer.getAltitude() != null &&
                originLat != null && originLon != null && originAlt != null &&
                homeLat != null && MathUtils.getDistance2D(homeLat, homeLon, originLat, originLon) < MAX_DISTANCE) {
            // Example: a stored origin altitude of 120 plus a container altitude of 35 gives 155.
            // When any condition fails, altitude is left unassigned.
            telemetry.altitude = originAlt + mediaStreamerContainer.getAltitude();
        }

        // The remaining fields are copied from mediaStreamerContainer as they stand.
        telemetry.latitude = mediaStreamerContainer.getLatitude();
        telemetry.longitude = mediaStreamerContainer.getLongitude();
        telemetry.platformDesignation = mediaStreamerContainer.getDesignationNumber();
        telemetry.heading = mediaStreamerContainer.getHeading();
        telemetry.pitch = mediaStreamerContainer.getPitch();
        telemetry.roll = mediaStreamerContainer.getRoll();
        telemetry.sensorHorizontalFov = mediaStreamerContainer.getSensorHorizontalFov();
        telemetry.sensorRelativeAzimuth = mediaStreamerContainer.getSensorRelativeAzimuth();
        telemetry.sensorRelativeElevation = mediaStreamerContainer.getSensorRelativeElevation();
        telemetry.sensorRelativeRoll = mediaStreamerContainer.getSensorRelativeRoll();
        telemetry.sensorVerticalFov = mediaStreamerContainer.getSensorVerticalFov();
        telemetry.slantRange = mediaStreamerContainer.getSlantRange();
        telemetry.cameraFocalLength = mediaStreamerContainer.getFocalLength();
        telemetry.cameraModel = mediaStreamerContainer.getCamModel();
        telemetry.cameraManufacturer = mediaStreamerContainer.getCamVendor();

        mispStreamerClient.mispStreamer.feedTelemetry(telemetry);
    }

    /**
     * Check drone serial for changes
     */
    private void serialNumberChecker()
    {
        // Runs every SERIAL_NUMBER_CHECK_PERIOD ms on WORKER.
        if (vehicleModelContainer != null) {
            VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
            if (vehicleModel != null) {
                // The serial is stored before startNewStream runs, so inside startNewStream
                // serialNumber already equals the argument.
                serialNumber = vehicleModel.droneInfo.serialNumber;
                // A change from empty to a serial, or from one serial to another, requests a new
                // stream.
                if (!serialNumber.equals(oldSerialNumber))
                {
                    startNewStream(serialNumber);
                }
                oldSerialNumber = serialNumber;
            } else {
                // Without a vehicle, both serials are cleared and any running stream is stopped.
                // The next serial seen therefore counts as a change.
                serialNumber = "";
                oldSerialNumber = "";
                stop();
            }
        }
    }

    /**
     * Start videoserver client if media is started
     * @param streamerClient videoserver client instance
     */
    private void startSingle(MispStreamerClient streamerClient) {
        // Does nothing until mediaStreamerContainer is marked started. The streamer object stays
        // built, so a later call can start it.
        if (!mediaStreamerContainer.getIsStarted()) {
            Timber.i("Media streamer not activated");
            return;
        }

        Timber.i("Starting startSingle UgCS videoserver client...");
        try {
            streamerClient.mispStreamer.start();
            // Set only after start() returns without throwing.
            streamerClient.isRunning = true;
            // Sends telemetry right after the start. This also sets lastTelemetrySend, which lets
            // telemetryJob begin resending.
            telemetryHandler.post(this::feedTelemetry);
            Timber.i("Stream START to " + streamerClient.currentAddress + ":" + streamerClient.getPortForCurrentProtocol() + " SSDP:" + streamerClient.isSSdp);
        } catch (Exception e) {
            Timber.i("Failed to start MispStreamer: %s", e.getMessage());
            e.printStackTrace();
            // Rethrown so callers see the failure; startNewStream catches and logs it.
            throw e;
        }
    }

    /**
     * Stop videoserver client
     * @param streamerClient videoserver client instance
     */
    private void stopSingle(MispStreamerClient streamerClient) {
        Timber.i("Stopping stopSingle UgCS videoserver client...");
        try {
            // Cleared before stop(), so isRunning reads false even if stop() throws.
            streamerClient.isRunning = false;
            streamerClient.mispStreamer.stop();
            Timber.i("Stream STOP to %s:%d SSDP:%s", streamerClient.currentAddress,
                    streamerClient.getPortForCurrentProtocol(), streamerClient.isSSdp);
        } catch (Exception e) {
            Timber.e(e, "Failed to stop MispStreamer");
            throw e;
        }
    }

    /**
     * Start new videoserver client for drone vehicleId
     * @param vehicleId serial number of drone vehicle
     */
    private void startNewStream(String vehicleId) {
        Timber.d("startNewStream");
        // A null or empty serial starts nothing.
        if (vehicleId == null || vehicleId.isEmpty()) {
            Timber.i("sn == null || sn.isEmpty()");
            return;
        }
        // A client must already exist; this method only rebuilds that client's streamer.
        if (mispStreamerClient == null) {
            Timber.i("mispStreamerClient is null");
            return;
        }

        if (mispStreamerClient.isRunning) {
            Timber.i("Stream is runnung to %s", mispStreamerClient.currentAddress);
        }

        // The videoserver client is already running for this vehicle
        if (serialNumber.equals(vehicleId) && mispStreamerClient.isRunning) {
            return;
        }

        // Stop running videoserver client
        if (mispStreamerClient.isRunning && mispStreamerClient.mispStreamer != null) {
            stopSingle(mispStreamerClient);
        }

        try {
            // Clients not found by SSDP take host, port, protocol and the custom flag from prefs
            // on every call. SSDP clients keep what discovery gave them.
            if (!mispStreamerClient.isSSdp) {
                UgcsVideoserverClientPrefs.StreamProtocol currentStreamProtocol = prefs.getStreamProtocol();

                // If prefs give no port, the port stays 0 and the range check below skips
                // starting.
                int newPort = 0;
                switch (currentStreamProtocol) {
                    case UDP:
                        newPort = prefs.getServerUDPPort();
                        break;
                    case URTP:
                        newPort = prefs.getServerURTPPort();
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + currentStreamProtocol);
                }

                mispStreamerClient.currentAddress = prefs.getServerHost();
                mispStreamerClient.setPortForProtocol(currentStreamProtocol, newPort);
                mispStreamerClient.currentCustomEnabled = prefs.getUseCustomServer();
                mispStreamerClient.streamProtocol = currentStreamProtocol;
            }

            String serverURIString = "";
            switch (mispStreamerClient.streamProtocol) {
                case UDP:
                    serverURIString = "udp://" + mispStreamerClient.currentAddress + ":" + mispStreamerClient.getPortForCurrentProtocol();
                    break;
                case URTP:
                    serverURIString = "urtp+connect://" + mispStreamerClient.currentAddress + ":" + mispStreamerClient.getPortForCurrentProtocol();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + prefs.getStreamProtocol());
            }

            MispStreamer.Params params = new MispStreamer.Params();
            params.tailNumber = mediaStreamerContainer.getDroneName();
            params.vehicleId = vehicleId;
            params.targetUri = serverURIString;
            setTranscodingParams(params);

            mispStreamerClient.mispStreamer = new MispStreamer(params);
            mispStreamerClient.mispStreamer.setStatusListener(mispStreamerClient);
            mispStreamerClient.mispStreamer.setQueueStatusListener(mispStreamerClient);
            // Recorded so that a later call with the same serial returns early while the stream is
            // running.
            serialNumber = vehicleId;
            // Only ports 1 to 65535 start the stream; the new streamer is kept either way.
            if (mispStreamerClient.getPortForCurrentProtocol() > 0 &&
                    mispStreamerClient.getPortForCurrentProtocol() < 65536) {
                startSingle(mispStreamerClient);
            } else {
                Timber.d("Stream not started url invalid port on uri: %s", serverURIString);
            }
        } catch (Exception e) {
            // Any exception, including one rethrown by startSingle, is logged here and not passed
            // on.
            Timber.d("Error starting streams");
            Timber.e(e.toString());
        }
    }

    /**
     * Set transcode parameters to stream startup parameters
     * @param params stream startup parameters
     */
    private void setTranscodingParams(MispStreamer.Params params) {
        // With transcoding off, only the bitrate is set (to 0); scale and frame-rate limit keep
        // their Params defaults.
        if (!prefs.getUseTranscode()) {
            params.transcodeBitrate = 0;
        } else {
            params.transcodeBitrate = prefs.getManualBitrateBits();
            params.transcodeScale = (float) prefs.getScaleNormalized();
            // A frame-rate limit of 0 is sent when manual limiting is disabled.
            if (prefs.getManualFrameLimitEnabled()) {
                params.transcodeFramerateLimit = prefs.getManualFrameLimit();
            } else {
                params.transcodeFramerateLimit = 0;
            }
        }
    }

    /**
     * Sends a local broadcast with the state-update action whenever status may have changed.
     */
    private void submitStateUpdate() {
        final Intent intent = new Intent("com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Rebuilds the client from the latest preferences, then calls startNewStream for the current
     * serial. A custom server wins over SSDP, and with SSDP the first discovered server for the
     * configured protocol is used. If neither yields a client, the previous one is kept, no longer
     * running, and startNewStream may start it again.
     */
    @Override
    public void onConfigUpdated() {
        Timber.i("onConfigUpdated");
        MispStreamerClient newStreamer = null;
        UgcsVideoserverClientPrefs.StreamProtocol currentProtocol = prefs.getStreamProtocol();

        Uri streamAddress;
        switch (currentProtocol) {
            case UDP:
                 streamAddress = Uri.parse("udp://" + prefs.getServerHost() + ":" + prefs.getServerUDPPort());
                 break;
            case URTP:
                streamAddress = Uri.parse("urtp+connect://" + prefs.getServerHost() + ":" + prefs.getServerURTPPort());
                 break;
            default:
                throw new IllegalStateException("Unexpected value: " + prefs.getStreamProtocol());
        }

        String loggedUri = streamAddress.getScheme() + "://" + streamAddress.getHost() + ":" + streamAddress.getPort();

        synchronized (ssdpLocker) {
            boolean useSsdp = prefs.getUseSSDP();

            // Any running stream is stopped before the client is replaced.
            if (mispStreamerClient != null && mispStreamerClient.isRunning) {
                stopSingle(mispStreamerClient);
            }

            // is used  'user defined video server' settings
            if (prefs.getUseCustomServer()) {
                MispStreamer.Params params = new MispStreamer.Params();
                params.tailNumber = mediaStreamerContainer.getDroneName();
                params.vehicleId = serialNumber;
                params.targetUri = loggedUri;
                setTranscodingParams(params);

                // uriChnaged ignores a client whose isSSdp is false, so SSDP removals never drop
                // this one.
                newStreamer = new MispStreamerClient(loggedUri);
                newStreamer.uri = streamAddress;
                newStreamer.currentAddress = streamAddress.getHost();
                newStreamer.setPortForProtocol(currentProtocol, streamAddress.getPort());
                newStreamer.currentCustomEnabled = prefs.getUseCustomServer();
                newStreamer.isSSdp = false;
                newStreamer.mispStreamer = new MispStreamer(params);
                newStreamer.mispStreamer.setStatusListener(newStreamer);
                newStreamer.mispStreamer.setQueueStatusListener(newStreamer);
                mispStreamerClient = newStreamer;
                newStreamer.streamProtocol = currentProtocol;
            } else if (useSsdp) {
                // With no discovered server for the protocol, mispStreamerClient is left
                // unchanged.
                Uri discoveredServer = ugcsVideoserverSSDPAdapter.getFirstAvailableSsdpServerFor(currentProtocol);
                if (discoveredServer != null) {
                    String discoveredUriString = discoveredServer.getScheme() + "://" + discoveredServer.getHost() + ":" + discoveredServer.getPort();

                    MispStreamer.Params params = new MispStreamer.Params();
                    params.tailNumber = mediaStreamerContainer.getDroneName();
                    params.vehicleId = serialNumber;
                    params.targetUri = discoveredUriString;
                    setTranscodingParams(params);

                    UgcsVideoserverClientPrefs.StreamProtocol newProtocol;
                    // The protocol comes from the discovered scheme, not from prefs.
                    switch (discoveredServer.getScheme()) {
                        case "urtp+connect":
                            newProtocol = UgcsVideoserverClientPrefs.StreamProtocol.URTP;
                            break;
                        case "udp":
                            newProtocol = UgcsVideoserverClientPrefs.StreamProtocol.UDP;
                            break;
                        default:
                            throw  new IllegalStateException("Unexpected value: " + discoveredServer.getScheme());
                    }

                    newStreamer = new MispStreamerClient(discoveredUriString);
                    newStreamer.uri = discoveredServer;
                    newStreamer.currentAddress = discoveredServer.getHost();
                    newStreamer.setPortForProtocol(newProtocol, discoveredServer.getPort());
                    newStreamer.isSSdp = true;
                    newStreamer.streamProtocol = newProtocol;

                    newStreamer.mispStreamer = new MispStreamer(params);
                    newStreamer.mispStreamer.setStatusListener(newStreamer);
                    newStreamer.mispStreamer.setQueueStatusListener(newStreamer);

                    mispStreamerClient = newStreamer;
                }
            }
        }

        Timber.i("onConfigUpdated start new streams on: %s", serialNumber);
        // Called outside the lock. The client is not running at this point, so startNewStream does
        // not return early on an unchanged serial.
        startNewStream(serialNumber);
        Timber.i("startNewStreams completed on: %s", serialNumber);
    }

    /**
     * Chooses the texts from the two URTP versions, then shows them. A 0 on either side means
     * unknown and gives the incompatible text. App 3 with server 4 gives the videoserver-newer
     * text; app 4 with server 3, or equal versions, gives the app-newer text. Any earlier
     * notification with the same ID is removed first.
     */
    private void notifyAboutVersionMismatch() {
        String title = "";
        String description = "";
        int appVersion = mispStreamerClient.mispStreamer.getUrtpVersion();
        int videoserverVersion = mispStreamerClient.mispStreamer.getUrtpPeerVersion();

        if (appVersion == 0 || videoserverVersion == 0) {
            title = context.getString(R.string.videoserver_version_incompatible);
            description = context.getString(R.string.videoserver_version_incompatible_summary);
        } else {
            if (appVersion < videoserverVersion) {
                title = context.getString(R.string.videoserver_version_greater_title);
                description = context.getString(R.string.videoserver_version_greater_summary);
            } else {
                title = context.getString(R.string.app_version_greater_title);
                description = context.getString(R.string.app_version_greater_summary);
            }
        }

        notificationManager.remove(NOTIFICATION_ID);
        notificationManager.add(NOTIFICATION_ID, new NotificationDesc.Builder()
                .withType(NotificationType.ERROR)
                .withHeader(title)
                .withComment(description)
                .withClosable(true)
                .build());
    }

    /**
     * One videoserver target and its streamer, together with the connection state that OnChange
     * updates. getStreamsStatus, connectionCheck and the auto-restart logic read that state.
     */
    private class MispStreamerClient implements MispStreamer.StatusListener, MispStreamer.QueueStatusListener {
        private String id;
        MispStreamer mispStreamer;
        ClientStreamStatus currentStatus;
        /**
         * Set at the first OPERATIONAL status. Nonzero means the stream has worked once, which
         * turns later failures into RECONNECTING instead of CONNECTION_ATTEMPT and exempts the
         * client from connectionCheck.
         */
        long operationalConnectStartTime = 0;
        /**
         * Set at the first INITIALIZING status; connectionCheck's timeout counts from here.
         */
        long initialConnectStartTime = 0;
        /**
         * Counts INITIALIZING statuses since the last OPERATIONAL, FINISHED or timeout, and is
         * shown in the connection-attempt text.
         */
        int reconnectAttempt = 0;
        /**
         * Set by connectionCheck so that the next FINISHED is reported as CONNECTION_FAILURE;
         * OnChange clears it.
         */
        boolean finishWithError = false;
        /**
         * True between a successful startSingle and the next stopSingle. Video, telemetry,
         * tail-number updates and auto-restart all check it.
         */
        boolean isRunning = false;
        boolean isSSdp = false;
        String currentAddress = "";
        boolean currentCustomEnabled = false;
        /**
         * Ports are kept per protocol, and getPortForCurrentProtocol chooses between them by
         * streamProtocol.
         */
        int currentUDPPort = 0;
        int currentURTPPort = 0;
        UgcsVideoserverClientPrefs.StreamProtocol streamProtocol;
        Uri uri;

        MispStreamerClient(String id) {
            this.id = id;
        }

        /**
         * Stores the port in the field for the given protocol and leaves the other protocol's port
         * unchanged.
         */
        private void setPortForProtocol(UgcsVideoserverClientPrefs.StreamProtocol currentStreamProtocol, int port) {
            switch (currentStreamProtocol) {
                case UDP:
                    currentUDPPort = port;
                    break;
                case URTP:
                    currentURTPPort = port;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + streamProtocol);
            }
        }

        /**
         * Returns 0 when no port has been set for the current protocol.
         */
        private int getPortForCurrentProtocol() {
            switch (streamProtocol) {
                case UDP:
                    return currentUDPPort;
                case URTP:
                    return currentURTPPort;
                default:
                    throw new IllegalStateException("Unexpected value: " + streamProtocol);
            }
        }

        @Override
        public void OnChange(boolean b) {}

        /**
         * Each status change is posted to statusHandler, so state updates run in order on that
         * thread, not on the caller's thread.
         */
        @Override
        public void OnChange(MispStreamer.Status status) {
            statusHandler.post(() -> {
                switch (status) {
                    case FINISHED:
                        // A FINISHED caused by connectionCheck's timeout is shown as
                        // CONNECTION_FAILURE. Any FINISHED clears both timers and the attempt
                        // count.
                        if (finishWithError) {
                            finishWithError = false;
                            currentStatus = ClientStreamStatus.CONNECTION_FAILURE;
                        } else {
                            currentStatus = ClientStreamStatus.FINISHED;
                        }
                        operationalConnectStartTime = 0;
                        reconnectAttempt = 0;
                        initialConnectStartTime = 0;
                        break;
                    case CONNECTION_FAILURE:
                        currentStatus = ClientStreamStatus.CONNECTION_FAILURE;
                        break;
                    case INITIALIZING:
                        // During a retry, keeps RECONNECTING or CONNECTION_ATTEMPT, so the status
                        // still shows the retry rather than a fresh start.
                        if (currentStatus != ClientStreamStatus.RECONNECTING && currentStatus != ClientStreamStatus.CONNECTION_ATTEMPT) {
                            currentStatus = ClientStreamStatus.INITIALIZING;
                        }
                        if (initialConnectStartTime == 0) {
                            initialConnectStartTime = System.currentTimeMillis();
                        }
                        // Example: the first INITIALIZING after a start gives 1. After a failure
                        // and a restart, the next INITIALIZING gives 2, shown as attempt 2.
                        reconnectAttempt++;
                        break;
                    case STREAMING_PROTOCOL_BAD_VERSION:
                        currentStatus = ClientStreamStatus.STREAMING_PROTOCOL_BAD_VERSION;
                        break;
                    case OPERATIONAL:
                        currentStatus = ClientStreamStatus.OPERATIONAL;
                        if (operationalConnectStartTime == 0) {
                            operationalConnectStartTime = System.currentTimeMillis();
                        }
                        reconnectAttempt = 0;
                        break;
                    case OTHER_FAILURE:
                        currentStatus = ClientStreamStatus.OTHER_FAILURE;
                        break;
                    default:
                        Timber.e("Unknown status: %s ", status.toString());
                        break;
                }

                // While media is started and this client is running, a finish or failure restarts
                // the streamer. It is labelled CONNECTION_ATTEMPT if the client never reached
                // OPERATIONAL, and RECONNECTING otherwise. A stop through stopSingle clears
                // isRunning first, so it does not trigger this.
                if (mediaStreamerContainer.getIsStarted() &&
                        isRunning &&
                        (status == MispStreamer.Status.FINISHED || status == MispStreamer.Status.CONNECTION_FAILURE ||
                                status == MispStreamer.Status.OTHER_FAILURE)) {
                    if (this.operationalConnectStartTime == 0) {
                        currentStatus = ClientStreamStatus.CONNECTION_ATTEMPT;
                    } else {
                        currentStatus = ClientStreamStatus.RECONNECTING;
                    }
                    stopSingle(this);
                    startSingle(this);
                }
                // Broadcast after every status, whether or not a restart happened.
                submitStateUpdate();
                Timber.i("Stream status change: %s %s client status %s", currentAddress, status.toString(), currentStatus);
            });
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Client-side status built from MispStreamer statuses. RECONNECTING and CONNECTION_ATTEMPT are
     * set only by the auto-restart in OnChange, and getStreamsStatus maps each value to a UI
     * status.
     */
    public enum ClientStreamStatus {
        INITIALIZING,
        OPERATIONAL,
        CONNECTION_FAILURE,
        OTHER_FAILURE,
        FINISHED,
        RECONNECTING,
        CONNECTION_ATTEMPT,
        STREAMING_PROTOCOL_BAD_VERSION
    }

    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.UGCS_VIDEOSERVER;
    }

    @Override
    public void onReady(ParameterDetector.StreamParameters streamParameters) {
        Timber.i(streamParameters.debugStr);
    }

    /**
     * Passes bytes 0 to i to the streamer only while a client is running; otherwise the bytes are
     * dropped.
     */
    @Override
    public void onVideoReceive(byte[] bytes, int i) {
        if (mispStreamerClient != null &&
                mispStreamerClient.isRunning &&
                mispStreamerClient.mispStreamer != null) {
            mispStreamerClient.mispStreamer.feedData(bytes, 0, i);
        }
    }

    @Override
    public void onError(int i, Exception e) {

    }

    /**
     * Any RTSP state change sends a state broadcast.
     */
    @Override
    public void onStateChange(int i) {
        Timber.i("onStateChange = %s", i);
        submitStateUpdate();
    }

    @Override
    public void onMessage(int i) {

    }

    /**
     * Handles SSDP list changes: changeType 1 adds a server, 2 removes one. Both are ignored when
     * SSDP is off in prefs or when the current client was not found by SSDP.
     */
    @Override
    public void uriChnaged(final Uri uri, final int changeType) {
        String uriString = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();

        synchronized (ssdpLocker) {
            // Can't change SSDP servers when it is switched off
            if (!prefs.getUseSSDP()) {
                return;
            }
            // A non-SSDP (custom server) client is in use - leave it alone
            if (mispStreamerClient != null) {
                if (!mispStreamerClient.isSSdp) {
                    return;
                }
            }

            // SSDP server added to list
            if (changeType == 1) {
                // An existing SSDP client is kept; a new server is used only when there is no
                // client.
                if (mispStreamerClient != null) {
                    return;
                }

                UgcsVideoserverClientPrefs.StreamProtocol newProtocol;
                switch (uri.getScheme()) {
                    case "urtp+connect":
                        newProtocol = UgcsVideoserverClientPrefs.StreamProtocol.URTP;
                        break;
                    case "udp":
                        newProtocol = UgcsVideoserverClientPrefs.StreamProtocol.UDP;
                        break;
                    default:
                        throw  new IllegalStateException("Unexpected value: " + uri.getScheme());
                }

                // A server whose protocol differs from the configured one is ignored.
                if (newProtocol != prefs.getStreamProtocol()) {
                    return;
                }

                MispStreamer.Params params = new MispStreamer.Params();
                params.tailNumber = mediaStreamerContainer.getDroneName();
                params.vehicleId = serialNumber;
                params.targetUri = uriString;
                setTranscodingParams(params);


                mispStreamerClient = new MispStreamerClient(uriString);
                mispStreamerClient.uri = uri;
                mispStreamerClient.currentAddress = uri.getHost();
                mispStreamerClient.setPortForProtocol(newProtocol, uri.getPort());
                mispStreamerClient.isSSdp = true;
                mispStreamerClient.streamProtocol = newProtocol;
                mispStreamerClient.mispStreamer = new MispStreamer(params);
                mispStreamerClient.mispStreamer.setStatusListener(mispStreamerClient);
                mispStreamerClient.mispStreamer.setQueueStatusListener(mispStreamerClient);
                Timber.i("new videoserver added using SSDP: " + uri.getHost() + ":" + uri.getPort());

                // Without a known serial, the client is built but not started. serialNumberChecker
                // later starts it through startNewStream once a serial appears.
                if (serialNumber == null || serialNumber.isEmpty()) return;
                startSingle(mispStreamerClient);
            }

            // SSDP server removed from list
            if (changeType == 2) {
                if (mispStreamerClient != null && mispStreamerClient.getId().equals(uriString)) {
                    if (mispStreamerClient.isRunning && mispStreamerClient.mispStreamer != null)  {
                        stopSingle(mispStreamerClient);
                    }
                    mispStreamerClient = null;
                    Timber.i("SSDP videoserver removed: " + uri.getHost() + ":" + uri.getPort());
                }
            }
        }
    }

    @Override
    public void switchCamera(CameraID camID) {

    }

    /**
     * Pushes telemetry at once, which also resets telemetryJob's timer.
     */
    @Override
    public void TelemetryUpdated() {
        feedTelemetry();
    }

    /**
     * Applied only to a running streamer. A new streamer takes the drone name from
     * mediaStreamerContainer when it is built.
     */
    @Override
    public void UpdateTailNumber(String tailNumber) {
        if (mispStreamerClient != null &&
                mispStreamerClient.mispStreamer != null &&
                mispStreamerClient.isRunning) {
            mispStreamerClient.mispStreamer.setTailNumber(tailNumber);
        }
    }

    /**
     * Returns true even when there is no client or startSingle declines because media is not
     * marked started.
     */
    @Override
    public boolean start() {
        if (mispStreamerClient != null) {
            startSingle(mispStreamerClient);
        }

        mFeedProvider.useTranscodedDataIfNeeded();
        return true;
    }

    /**
     * Stops the stream if it is running, and returns true in every case.
     */
    @Override
    public boolean stop() {
        if (mispStreamerClient != null && mispStreamerClient.isRunning) {
            stopSingle(mispStreamerClient);
        }

        mFeedProvider.stopUseTranscodingIfNeeded();
        return true;
    }

    @Override
    public boolean isRunning() {
        return mispStreamerClient != null && mispStreamerClient.isRunning;
    }

    /**
     * Stops any running stream and detaches this instance from SSDP and video callbacks.
     */
    @Override
    public void destroy() {
        if (mispStreamerClient != null && mispStreamerClient.isRunning) {
            stopSingle(mispStreamerClient);
        }
        ugcsVideoserverSSDPAdapter.setSSDPUriListener(null);
        mFeedProvider.setExternalFeedConsumer(null);
    }

    /**
     * Turns the client state into a status DTO. The checks run in order: no client gives IDLE, no
     * serial gives CONNECTING, and no status callback yet gives CONNECTING. Otherwise
     * currentStatus is mapped to a status.
     */
    @Override
    public MediaStreamer.MediaStreamerStatusDto getStreamsStatus()
    {
        final MediaStreamerStatusDto statusDto = new MediaStreamerStatusDto();

        if (mispStreamerClient == null) {
            statusDto.singleStatus = MediaStreamerStatus.StatusType.IDLE;
            statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoservers_not_found);
            return statusDto;
        }

        if (serialNumber == null || serialNumber.isEmpty()) {
            statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTING;
            statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_no_serial);
            return statusDto;
        }

        if (mispStreamerClient.currentStatus == null) {
            statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTING;
            statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_not_initialized);
            return statusDto;
        }

        switch (mispStreamerClient.currentStatus) {
            case INITIALIZING:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTING;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_stream_initializing);
                break;
            case OPERATIONAL:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTED;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_streaming);
                break;
            case CONNECTION_FAILURE:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.FAILURE;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_connection_failed);
                break;
            case OTHER_FAILURE:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.FAILURE;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_unknown_failure);
                break;
            case FINISHED:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.IDLE;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_stream_finished);
                break;
            case RECONNECTING:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTING;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_reconecting);
                break;
            case CONNECTION_ATTEMPT:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.CONNECTING;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_connection_attempt, mispStreamerClient.reconnectAttempt);
                break;
            // Each call that sees this status also replaces the version-mismatch notification.
            case STREAMING_PROTOCOL_BAD_VERSION:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.FAILURE;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_incompatible);

                // notify user
                notifyAboutVersionMismatch();
                break;
            default:
                statusDto.singleStatus = MediaStreamerStatus.StatusType.IDLE;
                statusDto.status = context.getString(com.dalrevo.android.maps.R.string.videoserver_unknown);
                break;
        }

        return statusDto;
    }

    //****another interface methods
    @Override
    public MediaStreamerStatus getStatus() {
        // The detailed status is built by getStreamsStatus; this method supplies none.
        return null;
    }

    @Override
    public String getStatusString()
    {
        return "";
    }
}
