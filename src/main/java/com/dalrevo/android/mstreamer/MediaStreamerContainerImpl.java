/*
 * Owns the one active MediaStreamer, chosen from MstreamerPrefs and built through subclass factory
 * methods, and keeps the play/stop button in step with vehicle presence and stream state. A single
 * static scheduled worker polls checkStream every 500 ms. It enables the play or stop button when
 * the started flag and the streamer's running state agree, and forces a stop after repeated
 * disagreement. Numeric and string telemetry arrive through FeedTelemetry, are posted to a
 * dedicated handler thread, and are stored as radians for angles, with headings and sensor angles
 * wrapped into fixed ranges. The stored values are then exposed through getters.
 */
package com.dalrevo.android.mstreamer;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class MediaStreamerContainerImpl implements MediaStreamerContainer {
    private boolean isButtonEnabled;
    private boolean isStarted;
    private int buttonResourceId;
    private MediaStreamer activeMediaStreamer;
    protected final VideoFeedProvider mFeedProvider;
    protected final IframeProvider mIframeProvider;
    protected final Logger mLogger;
    protected final NotificationManager notificationManager;
    private MediaStreamerContainer.StatusCallback callbackListener;
    private final MstreamerPrefs mstreamerPrefs;
    /**
     * Static, so every container instance shares this one thread for its checkStream polling.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> streamActivationJob;
    private VehicleModelContainer vehicleModelContainer;
    /**
     * Counts consecutive checks in which the started flag and the streamer's running state
     * disagree while the button is disabled.
     */
    private int resetCounter = 0;
    /**
     * With STREAM_CHECK_PERIOD at 500 ms, the forced stop comes on the 31st mismatched check,
     * roughly 15.5 seconds of disagreement.
     */
    private static final int MAX_RETRY_COUNT = 30;
    private static final long STREAM_CHECK_PERIOD = 500;
    private Double latitude;
    private Double longitude;
    private Double takeoff_altitude;
    private Double altitude;
    private Double heading;
    private Double pitch;
    private Double roll;
    private Double sensorHorizontalFov;
    private Double sensorVerticalFov;
    private Double sensorRelativeAzimuth;
    private Double sensorRelativeElevation;
    private Double sensorRelativeRoll;
    private Double slantRange;
    private String designationNumber = "";
    private String droneName = "";
    private String missionId = "";
    private Double focalLength;
    private String camModel;
    private String camVendor = "DJI";
    private Double videoWidth;
    private Double videoHeight;
    /**
     * Every FeedTelemetry write runs on this handler's thread, so writes are applied in the order
     * they were posted.
     */
    private final Handler telemetryHandler;

    public MediaStreamerContainerImpl(final Logger logger,
                                      final VideoFeedProvider feedProvider,
                                      final IframeProvider iframeProvider,
                                      MstreamerPrefs mstreamerPrefs,
                                      VehicleModelContainer vehicleModelContainer,
                                      NotificationManager manager) {
        mLogger = logger;
        notificationManager = manager;
        mFeedProvider = feedProvider;
        mIframeProvider = iframeProvider;
        this.mstreamerPrefs = mstreamerPrefs;
        this.vehicleModelContainer = vehicleModelContainer;

        // In a constructor this field is always still null, so a job is scheduled for every
        // instance. It runs at once, then 500 ms after each run finishes, and is never cancelled
        // in this class.
        if(streamActivationJob == null) {
            streamActivationJob = WORKER.scheduleWithFixedDelay(this::checkStream,0,
                    STREAM_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        }
        HandlerThread handlerThread = new HandlerThread("mediastreamercontainer.telemetry.thread");
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        handlerThread.start();
        telemetryHandler = new Handler(handlerThread.getLooper());
    }

    public void setCallbackListener(StatusCallback callback){
        this.callbackListener = callback;
    }

    private void checkStream() {
        // A local copy keeps the whole check working on one streamer even if init swaps
        // activeMediaStreamer on another thread.
        final MediaStreamer streamer = activeMediaStreamer;
        if (streamer == null)
            return;

        //onDroneConnectionChanged
        if(vehicleModelContainer.getVehicleModel()==null) {
            // Without a vehicle model only an enabled, not-started play button is disabled; a
            // started stream's button is left as it is.
            if(isButtonEnabled && !getIsStarted()) {
                Timber.i("STREAM onDroneConnectionChanged: disable play button if enabled and not started");
                isButtonEnabled = false;
                setIsStarted(false);
                buttonResourceId=R.drawable.play_button_gray;
                if (callbackListener!=null) {
                    callbackListener.StatusCallbackBtn(false, buttonResourceId);
                }
            }
        } else {
            // Nothing below runs while the button is enabled, so once a button is shown it stays
            // until setButtonStatus(false) or the vehicle-absent branch disables it.
            if(!isButtonEnabled)
            {
                if(getIsStarted() && streamer.isRunning()) {
                    Timber.i("STREAM: Enable stop button");

                    isButtonEnabled = true;
                    buttonResourceId=R.drawable.stop;
                    if (callbackListener!=null)
                    {
                        callbackListener.StatusCallbackBtn(isButtonEnabled, buttonResourceId);
                    }
                    resetCounter = 0;
                } else if(!getIsStarted() && !streamer.isRunning()){
                    Timber.i("STREAM: Enable play button");

                    isButtonEnabled = true;
                    buttonResourceId=R.drawable.play_button;
                    if (callbackListener!=null)
                    {
                        callbackListener.StatusCallbackBtn(isButtonEnabled, buttonResourceId);
                    }
                    resetCounter = 0;
                } else {
                    // The started flag and isRunning disagree, for example started but not yet
                    // running. Only after MAX_RETRY_COUNT is exceeded does the code give up, show
                    // play, clear the started flag and stop the streamer.
                    resetCounter++;
                    if(resetCounter > MAX_RETRY_COUNT) {
                        Timber.i("STREAM: Enable stop button after count end");
                        isButtonEnabled = true;
                        buttonResourceId=R.drawable.play_button;
                        setIsStarted(false);
                        if (callbackListener!=null)
                        {
                            callbackListener.StatusCallbackBtn(isButtonEnabled, buttonResourceId);
                        }
                        streamer.stop();
                        resetCounter = 0;
                    }
                }
            }
        }
    }

    @Override
    public int getButtonResource() {
        return buttonResourceId;
    }

    @Override
    public void setButtonResource(int value) {
        buttonResourceId = value;
    }


    @Override
    public boolean getButtonStatus() {
        return isButtonEnabled;
    }

    @Override
    public void setButtonStatus(boolean value) {
        isButtonEnabled = value;
    }

    @Override
    public boolean getIsStarted() {
        return isStarted;
    }

    @Override
    public void setIsStarted(boolean value) {
        isStarted = value;
    }

    @Override
    public void init() {
        MstreamProviderType mstreamProviderType = mstreamerPrefs.getMstreamProviderType();
        Timber.i("initializing mstreamer... ");
        if (activeMediaStreamer != null) {
            // Calling init again with an unchanged provider type is a no-op and does not call
            // onConfigUpdated. A different type stops and destroys the old streamer before the new
            // one is built.
            if (activeMediaStreamer.getMstreamProviderType() == mstreamProviderType) {
                return;
            }
            activeMediaStreamer.stop();
            activeMediaStreamer.destroy();
            activeMediaStreamer = null;
        }

        // UGCS, NO and RTSP_SERVER create no streamer, which leaves activeMediaStreamer null and
        // turns later streamer calls here into no-ops.
        switch (mstreamProviderType) {
            case UGCS:
                break;
            case RTSP_CLIENT:
                activeMediaStreamer = createRtspClientMediaStreamer(mLogger, mFeedProvider, mIframeProvider);
                break;
            case UGCS_VIDEOSERVER:
                activeMediaStreamer = createUgcsVideoStreamer(mLogger, mFeedProvider, mIframeProvider, notificationManager);
                break;
            case RTMP_CLIENT:
                activeMediaStreamer = createRtmpClientMediaStreamer(mLogger, mFeedProvider);
                break;
        }

        if (activeMediaStreamer != null) {
            activeMediaStreamer.onConfigUpdated();
        }
    }

    public MediaStreamer getActiveMediaStreamer() {
        return activeMediaStreamer;
    }

    public MstreamerPrefs getMstreamerPrefs() {
        return mstreamerPrefs;
    }

    /**
     * Subclasses supply the concrete streamers, and init is the only caller of these factories in
     * this class.
     */
    abstract public MediaStreamer createUgcsVideoStreamer(
            Logger logger,
            VideoFeedProvider videoFeedProvider,
            IframeProvider iframeProvider,
            NotificationManager manager
    );

    abstract public MediaStreamer createRtspClientMediaStreamer(
            Logger logger,
            VideoFeedProvider videoFeedProvider,
            IframeProvider iframeProvider
    );

    abstract public MediaStreamer createRtmpClientMediaStreamer(
            Logger logger,
            VideoFeedProvider videoFeedProvider
    );

    @Override
    public void FeedTailNumber(String tailNumber) {
        // Unlike FeedTelemetry, this runs directly on the caller's thread, and the name is kept
        // even when no streamer exists.
        droneName = tailNumber;
        if (activeMediaStreamer != null)
            activeMediaStreamer.UpdateTailNumber(tailNumber);
    }

    @Override
    public void FeedTelemetry(MediaStreamer.TelemetryType telemetryFrom, String value, boolean notify) {
        // Only DESIGNATION_DUMBER and CAM_NAME are stored; any other key returns early and sends
        // no notification.
        telemetryHandler.post(() -> {
            switch (telemetryFrom) {
                case DESIGNATION_DUMBER:
                    designationNumber = value;
                    break;
                case CAM_NAME:
                    camModel = value;
                    break;
                default:
                    return;
            }

            final MediaStreamer streamer = activeMediaStreamer;
            if (streamer != null && notify) {
                streamer.TelemetryUpdated();
            }
        });
    }

    @Override
    public void FeedTelemetry(MediaStreamer.TelemetryType telemetryFrom, Double value, boolean notify) {
        // Checked on the caller's thread before posting. A null value throws NullPointerException
        // here when it is unboxed.
        if (Double.isNaN(value)) return;

        telemetryHandler.post(() -> {
            switch (telemetryFrom) {
                case LONGITUDE:
                    // Latitude and longitude are kept in radians, so a feed of 90 is stored as
                    // about 1.5708.
                    longitude = Math.toRadians(value);
                    break;
                case LATITUDE:
                    latitude = Math.toRadians(value);
                    break;
                case TAKEOFF_ALTITUDE:
                    takeoff_altitude = value;
                    break;
                case ALTITUDE:
                    altitude = value;
                    break;
                case HEADING: {
                    // Wrapped into [0, 2π] radians; 2π itself is kept because the loop tests
                    // strictly greater than. For example, -370 degrees is -6.4577, then -0.1745,
                    // then 6.1087 rad, which is 350 degrees.
                    double heading = Math.toRadians(value);
                    while (heading < 0) heading += 2 * Math.PI;
                    while (heading > 2 * Math.PI) heading -= 2 * Math.PI;
                    this.heading = heading;
                    break;
                }
                case PITCH:
                    pitch = Math.toRadians(value);
                    break;
                case ROLL:
                    roll = Math.toRadians(value);
                    break;
                case SENSOR_RELATIVE_AZIMUTH: {
                    double sensorRelativeAzimuth = Math.toRadians(value);
                    while (sensorRelativeAzimuth < 0) sensorRelativeAzimuth += 2 * Math.PI;
                    while (sensorRelativeAzimuth > 2 * Math.PI) sensorRelativeAzimuth -= 2 * Math.PI;
                    this.sensorRelativeAzimuth = sensorRelativeAzimuth;
                    break;
                }
                case SENSOR_RELATIVE_ELEVATION: {
                    // Elevation wraps into [-π, π] instead; for example, 270 degrees is 4.7124
                    // rad, which becomes -1.5708 rad, or -90 degrees.
                    double sensorRelativeElevation = Math.toRadians(value);
                    while (sensorRelativeElevation < -Math.PI) sensorRelativeElevation += 2 * Math.PI;
                    while (sensorRelativeElevation > Math.PI) sensorRelativeElevation -= 2 * Math.PI;
                    this.sensorRelativeElevation = sensorRelativeElevation;
                    break;
                }
                case SENSOR_RELATIVE_ROLL: {
                    double sensorRelativeRoll = Math.toRadians(value);
                    while (sensorRelativeRoll < 0) sensorRelativeRoll += 2 * Math.PI;
                    while (sensorRelativeRoll > 2 * Math.PI) sensorRelativeRoll -= 2 * Math.PI;
                    this.sensorRelativeRoll = sensorRelativeRoll;
                    break;
                }
                // Slant range, altitudes and focal length are stored unconverted.
                case SENSOR_SLANT_RANGE:
                    slantRange = value;
                    break;
                case FOCAL_LENGTH:
                    focalLength = value;
                    break;
                default:
                    // Unhandled keys return before the notification step, so they never trigger
                    // the streamer.
                    return;
            }

            final MediaStreamer streamer = activeMediaStreamer;
            // With notify false the value is stored quietly, and a later feed with notify true
            // signals the streamer once.
            if (streamer != null && notify) {
                streamer.TelemetryUpdated();
            }
        });
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getTakeoff_altitude() {
        return takeoff_altitude;
    }

    @Override
    public Double getAltitude() {
        return altitude;
    }

    /**
     * Radians in [0, 2π], as wrapped by FeedTelemetry.
     */
    @Override
    public Double getHeading() {
        return heading;
    }

    @Override
    public Double getPitch() {
        return pitch;
    }

    @Override
    public Double getRoll() {
        return roll;
    }

    @Override
    public Double getSensorHorizontalFov() {
        return sensorHorizontalFov;
    }

    @Override
    public Double getSensorVerticalFov() {
        return sensorVerticalFov;
    }

    @Override
    public Double getSensorRelativeAzimuth() {
        return sensorRelativeAzimuth;
    }

    /**
     * Radians in [-π, π], unlike azimuth and roll, which use [0, 2π].
     */
    @Override
    public Double getSensorRelativeElevation() {
        return sensorRelativeElevation;
    }

    @Override
    public Double getSensorRelativeRoll() {
        return sensorRelativeRoll;
    }

    @Override
    public Double getSlantRange() {
        return slantRange;
    }

    @Override
    public String getDesignationNumber() {
        return designationNumber;
    }

    @Override
    public String getMissionId() {
        return missionId;
    }

    @Override
    public String getDroneName() {
        return droneName;
    }

    @Override
    public Double getFocalLength() {
        return focalLength;
    }

    @Override
    public String getCamModel() {
        return camModel;
    }

    @Override
    public String getCamVendor() {
        return camVendor;
    }

    @Override
    public void clearTelemetry() {
        longitude = null;
        latitude = null;
        takeoff_altitude = null;
        altitude = null;
        heading = null;
        pitch = null;
        roll = null;
        sensorHorizontalFov = null;
        sensorVerticalFov = null;
        sensorRelativeAzimuth = null;
        sensorRelativeElevation = null;
        sensorRelativeRoll = null;
        slantRange = null;
        designationNumber = "";
        missionId = "";
        focalLength = null;
        camModel = "";
        if (activeMediaStreamer != null) {
            activeMediaStreamer.TelemetryUpdated();
        }
    }
}
