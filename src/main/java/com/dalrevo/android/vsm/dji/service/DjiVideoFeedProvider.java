/*
 * Connects the DJI SDK video feeder to the app's VideoFeedConsumer objects and decides which
 * consumer gets which stream. Raw buffers from the primary and secondary feeds arrive through two
 * listeners tagged 1 and 2. onVideoDataReceive routes them to the main-camera or FPV consumer
 * using mainChID and fpvChID, which onSourceAvailabilitySync derives from the feeds' physical
 * sources. The external consumer gets raw main-channel data while no transcoded listener is
 * attached, and transcoded data while one is. Most state changes are queued on the single WORKER
 * thread, which also runs a fixed-delay health check that re-attaches a stalled transcoded feed.
 * Feeder setup is lazy: it is retried on each consumer setter or source change until a VideoFeeder
 * instance exists.
 */
package com.dalrevo.android.vsm.dji.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.DJITranscodingUse;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import dji.common.airlink.PhysicalSource;
import dji.midware.usb.P3.UsbAccessoryService;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.camera.VideoFeeder.VideoFeed;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DjiVideoFeedProvider implements
        VideoFeedProvider,
        VideoFeeder.PhysicalSourceListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The health check runs every 3000 ms, and its stall threshold is this value minus 1000, so
     * transcoded data counts as stalled after more than 2000 ms without a buffer.
     */
    private static final long TRANSCODED_HEALTH_CHECK_INTERVAL_MS = 3 * 1000;
    public static final UsbAccessoryService.VideoStreamSource VSS_CAMERA = UsbAccessoryService.VideoStreamSource.Camera;
    public static final UsbAccessoryService.VideoStreamSource VSS_FPV = UsbAccessoryService.VideoStreamSource.Fpv;
    /**
     * Static, so every instance shares one thread. Submitted tasks run one at a time in order, and
     * the methods ending in Sync assume they run on it.
     */
    private static final MyScheduledExecutorService WORKER =
            ThreadUtils.newSingleThreadScheduledExecutor(null, DjiVideoFeedProvider.class);

    /**
     * A lower value wins in getMajorChannel. A null source and any value not listed score 999. For
     * example, MAIN_CAM (0) against FPV_CAM (9) picks the MAIN_CAM channel.
     */
    private static int getPhysicalSourcePriority(PhysicalSource physicalSource) {
        if (physicalSource == null)
            return 999;

        switch (physicalSource) {
            case MAIN_CAM:
                return 0;
            case LEFT_CAM:
                return 1;
            case RIGHT_CAM:
                return 2;
            case TOP_CAM:
                return 3;
            case HDMI:
                return 4;
            case LB:
                return 5;
            case EXT:
                return 6;
            case AV:
                return 7;
            case UNKNOWN:
                return 8;
            case FPV_CAM:
                return 9;
            default:
                return 999;
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private VideoFeedConsumer debugVideoFeedConsumer;
    /**
     * Receives raw main-channel buffers while transcodedVideoDataCallbackSet is false, and
     * transcoded buffers while it is true. forceFeeding also writes to it during playback.
     */
    private VideoFeedConsumer externalVideoFeedConsumer;
    private VideoFeedConsumer internalMainCameraFeedConsumer;
    private VideoFeedConsumer internalFpvFeedConsumer;
    /**
     * Cached so initTranscodedVideoFeed can apply the rate when the transcoded feed is obtained
     * after the rate was set.
     */
    private float bitrate = 2.0f;
    private MstreamerPrefs streamerPrefs;

    /**
     * useTranscodedDataIfNeeded and stopUseTranscodingIfNeeded read this. ALWAYS makes both
     * request transcoding, NEVER makes both request none, and AUTO lets the feeder flags decide.
     */
    private enum TranscodingSetting {
        AUTO, ALWAYS, NEVER;
    }

    /**
     * Only the two transcoding keys are handled; any other key falls through the switch with no
     * effect.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key)
        {
            // Detaches the transcoded listener first, then restores the stored mode. ENABLED
            // re-attaches it. AUTO only records the mode, so the listener stays detached until a
            // later call enables it. DISABLED leaves the NEVER set by the first call. The new
            // bitrate is then pushed to the feeder.
            case "PREF_DJI_TRANSCODING_BITRATE_KEY":
                useTranscodingNever();
                DJITranscodingUse value = streamerPrefs.getDjiTranscodingUse();
                if (value == DJITranscodingUse.ENABLED)
                    useTranscodingAlways();
                if (value == DJITranscodingUse.AUTO)
                    useTranscodingAuto();
                float bitrate = streamerPrefs.getDjiTranscodingBitrate();
                setDJITranscodingBitrate(bitrate);
                break;
            // Maps each stored value to a mode. AUTO changes no listener, so the current attach
            // state stays as it is.
            case "PREF_USE_DJI_TRANSCODING_KEY":
                DJITranscodingUse useDjiTranscoding = streamerPrefs.getDjiTranscodingUse();
                if (useDjiTranscoding == DJITranscodingUse.ENABLED)
                    useTranscodingAlways();

                if (useDjiTranscoding == DJITranscodingUse.DISABLED)
                    useTranscodingNever();

                if (useDjiTranscoding == DJITranscodingUse.AUTO)
                    useTranscodingAuto();
                break;
        }
    }

    /**
     * Channel ids are 1 for the primary feed and 2 for the secondary feed. Example: if the
     * secondary source is FPV_CAM, then mainChID=1 and fpvChID=2. Buffers tagged 1 then go to the
     * main consumer and the external path, and buffers tagged 2 go to the FPV consumer. While both
     * ids are null, every buffer is dropped.
     */
    private void onVideoDataReceive(byte[] videoBuffer, int size, int channelId) {
        if (mainChID != null && mainChID == channelId) {
            if (internalMainCameraFeedConsumer != null) {
                internalMainCameraFeedConsumer.onVideoReceive(videoBuffer, size);
            }

            notifyExternalVideoFeedConsumer(videoBuffer, size);
        } else if (fpvChID != null && fpvChID == channelId) {
            if (internalFpvFeedConsumer != null) {
                internalFpvFeedConsumer.onVideoReceive(videoBuffer, size);
            }
        }
    }

    /**
     * Called only from the main-channel branch above, so FPV buffers never reach the external
     * consumer.
     */
    private void notifyExternalVideoFeedConsumer(byte[] videoBuffer, int size) {
        // Raw data goes to the external consumer only while transcoded data is not in use
        if (!transcodedVideoDataCallbackSet && externalVideoFeedConsumer != null)
        {
            externalVideoFeedConsumer.onVideoReceive(videoBuffer, size);
        }
    }

    /**
     * Kept in a field so the same object can be removed before it is re-added. Its tag 1 matches
     * the ids onSourceAvailabilitySync assigns.
     */
    private final VideoFeeder.VideoDataListener primaryVideoDataListener =
            new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] videoBuffer, int size) {
            onVideoDataReceive(videoBuffer, size, 1);
        }
    };

    /**
     * The same as the primary listener, but tagged 2 for the secondary feed.
     */
    private final VideoFeeder.VideoDataListener secondaryVideoDataListener =
            new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] videoBuffer, int size) {
            onVideoDataReceive(videoBuffer, size, 2);
        }
    };


    /**
     * Stored once because each evaluation of a method reference may create a new object. Without
     * this, removeVideoDataListener would not find the instance that was added earlier.
     */
    private final VideoFeeder.VideoDataListener transcodedVideoDataCallback = this::onTranscodedDataReceived;

    /**
     * Read and written only inside WORKER tasks. Being a HashSet, adding the same listener twice
     * keeps a single entry.
     */
    private final Set<VideoSrcAvailabilityListener> videoSrcAvailabilityListeners = new HashSet<>();
    /**
     * Non-null means setup has completed; from then on setupIfNeededSync returns at once.
     */
    private VideoFeeder djiVideoFeeder = null;
    private boolean lensDistortionCalibrationNeeded = false;
    private boolean isVehicleWithTranscodedFeed = false;
    /**
     * True when the transcoded feed's source is LB or HDMI, as set in onPhysicalSrcChangeSync.
     */
    private boolean isSourceRequiredTranscoding = false;
    /**
     * 1, 2 or null, recomputed by onSourceAvailabilitySync; fpvChID follows the same rule.
     */
    private Integer mainChID = null;
    private Integer fpvChID = null;
    private VideoFeed primaryVideoFeed = null;
    private VideoFeed secondaryVideoFeed = null;
    private VideoFeed transcodedVideoFeed = null;
    /**
     * True exactly while this class has transcodedVideoDataCallback attached. It gates raw versus
     * transcoded delivery to the external consumer.
     */
    private boolean transcodedVideoDataCallbackSet = false;
    private TranscodingSetting transcodingSetting = TranscodingSetting.AUTO;
    /**
     * Milliseconds since the epoch. Starting at 0 makes the first health check see a very large
     * gap.
     */
    private long lastTranscodedVideoTimeStamp = 0;
    private boolean debugSkipData = false;
    /**
     * Replaced by CHANNEL_PRIMARY during setup if nothing was chosen before.
     */
    private int selectedChannel = CHANNEL_NONE;

    /**
     * Applies the M300 source assignment now and on every vehicle model change, then schedules the
     * health check, first after 3000 ms. When the mode is applied below, transcodedVideoFeed is
     * still null, so ALWAYS and NEVER only record the setting; attaching happens once the feed
     * exists.
     */
    public DjiVideoFeedProvider(VehicleModelContainer vehicleModelContainer, MstreamerPrefs streamerPrefs) {
        setVideoSourcesFor(vehicleModelContainer.getVehicleModel());
        vehicleModelContainer.addVehicleModelChangeListener(this::setVideoSourcesFor);

        Runnable healthcheck = this::transcodedHealthCheckSync;
        WORKER.scheduleWithFixedDelay(healthcheck,
                TRANSCODED_HEALTH_CHECK_INTERVAL_MS,
                TRANSCODED_HEALTH_CHECK_INTERVAL_MS,
                TimeUnit.MILLISECONDS);

        this.streamerPrefs = streamerPrefs;
        this.streamerPrefs.prefs.registerOnSharedPreferenceChangeListener(this);
        setDJITranscodingBitrate(this.streamerPrefs.getDjiTranscodingBitrate());

        DJITranscodingUse value = this.streamerPrefs.getDjiTranscodingUse();
        if (value == DJITranscodingUse.ENABLED)
            useTranscodingAlways();
        if (value == DJITranscodingUse.DISABLED)
            useTranscodingNever();
        if (value == DJITranscodingUse.AUTO)
            useTranscodingAuto();
    }

    /**
     * Example: the last transcoded buffer came at t=10000 and the check runs at t=12500. The gap
     * of 2500 is over 2000, so an attached listener is removed and re-added. The second branch
     * runs when the listener is not attached, or is attached with fresh data. It only acts when
     * calibration or the source needs transcoding, an external consumer exists and the same gap is
     * exceeded. Listeners are notified directly because this already runs on WORKER.
     */
    private void transcodedHealthCheckSync() {
        if (transcodedVideoDataCallbackSet &&
                System.currentTimeMillis() - lastTranscodedVideoTimeStamp
                        > TRANSCODED_HEALTH_CHECK_INTERVAL_MS - 1000) {
            // Transcoded data is expected, but none was received for too long: re-attach the listener
            if (transcodedVideoFeed != null) {
                transcodedVideoFeed.removeVideoDataListener(transcodedVideoDataCallback);
                transcodedVideoFeed.addVideoDataListener(transcodedVideoDataCallback);
            }
        } else if (lensDistortionCalibrationNeeded || isSourceRequiredTranscoding) {
            if (externalVideoFeedConsumer != null &&
                    System.currentTimeMillis() - lastTranscodedVideoTimeStamp
                            > TRANSCODED_HEALTH_CHECK_INTERVAL_MS - 1000) {
                if (transcodedVideoFeed != null) {
                    enableVideoTranscoding();
                    onSourceAvailabilitySync(null);
                } else
                    disableVideoTranscoding();
            }
        }
    }

    /**
     * A null listener makes onSourceAvailabilitySync notify every registered listener.
     */
    private void submitOnSourceAvailability() {
        WORKER.submit(() -> onSourceAvailabilitySync(null));
    }

    /**
     * Runs on WORKER. If both feeds report FPV_CAM, channel 1 is FPV and there is no main channel.
     * If one does, it is FPV and the other is main. If neither does, the main channel is chosen by
     * priority. Example: primary FPV_CAM and secondary LEFT_CAM give fpvChID=1 and mainChID=2.
     * selectedChannel is not read here.
     */
    private void onSourceAvailabilitySync(VideoSrcAvailabilityListener listener) {
        PhysicalSource first = primaryVideoFeed != null? primaryVideoFeed.getVideoSource(): null;
        PhysicalSource second = secondaryVideoFeed != null? secondaryVideoFeed.getVideoSource(): null;

        if (first == PhysicalSource.FPV_CAM || second == PhysicalSource.FPV_CAM) {
            if (first == PhysicalSource.FPV_CAM && second == PhysicalSource.FPV_CAM) {
                this.fpvChID = 1;
                this.mainChID = null;
            } else {
                if (second == PhysicalSource.FPV_CAM) {
                    this.fpvChID = 2;
                    this.mainChID = 1;
                }
                if (first == PhysicalSource.FPV_CAM) {
                    this.fpvChID = 1;
                    this.mainChID = 2;
                }
            }
        }
        else {
            mainChID = getMajorChannel(primaryVideoFeed, secondaryVideoFeed);
            fpvChID = null;
        }

        if (listener != null) {
            listener.onVideoSourceAvailability();
        } else {
            for (VideoSrcAvailabilityListener l : videoSrcAvailabilityListeners) {
                l.onVideoSourceAvailability();
            }
        }
    }

    /**
     * Reads the feeds' current sources directly rather than fpvChID, so it does not wait for a
     * WORKER pass.
     */
    @Override
    public boolean isFpvAvailable(){
        boolean cam1isFpv = primaryVideoFeed != null && primaryVideoFeed.getVideoSource() == PhysicalSource.FPV_CAM;
        boolean cam2isFpv = secondaryVideoFeed != null && secondaryVideoFeed.getVideoSource() == PhysicalSource.FPV_CAM;
        return cam1isFpv | cam2isFpv;
    }

    /**
     * Always returns 1 or 2. Example: LEFT_CAM (1) on the first feed against MAIN_CAM (0) on the
     * second returns 2. When both feeds are absent, each scores 999 and the result is 1.
     */
    private int getMajorChannel(final VideoFeed channel0, final VideoFeed channel1) {
        PhysicalSource first = channel0 != null? channel0.getVideoSource(): null;
        PhysicalSource second = channel1 != null? channel1.getVideoSource(): null;

        int ch0Weight = getPhysicalSourcePriority(first);
        int ch1weight = getPhysicalSourcePriority(second);

        if (ch0Weight < ch1weight) {
            return 1;
        } else if (ch0Weight == ch1weight) {
            // Ties go to channel 1
            return 1;
        }
        return 2;
    }

    /**
     * Null is ignored. A newly added listener is told the current state at once, and only it is
     * notified on this pass.
     */
    @Override
    public void addVideoSrcAvailabilityListener(VideoSrcAvailabilityListener l) {
        WORKER.submit(() -> {
            if (l == null)
                return;

            Timber.i("addVideoSrcAvailabilityListener for %s.", l.getClass().getSimpleName());
            videoSrcAvailabilityListeners.add(l);
            onSourceAvailabilitySync(l);
        });
    }

    /**
     * Queued on WORKER like the add, so it takes effect after any task already submitted.
     */
    @Override
    public void removeVideoSrcAvailabilityListener(VideoSrcAvailabilityListener l) {
        WORKER.submit(() -> {
            if (l == null)
                return;

            Timber.i("removeVideoSrcAvailabilityListener for %s.", l.getClass().getSimpleName());
            videoSrcAvailabilityListeners.remove(l);
        });
    }

    /**
     * Each consumer setter, even one passing null, retries the lazy feeder setup. Setup stays
     * pending until VideoFeeder.getInstance returns an instance.
     */
    @Override
    public void setInternalMainCameraFeedConsumer(VideoFeedConsumer consumer) {
        WORKER.submit(() -> {
            this.internalMainCameraFeedConsumer = consumer;
            Timber.i("internalCameraFeedConsumer is %s.", consumer == null? "NULL": "SET");
            setupIfNeededSync();
        });
    }

    @Override
    public void setInternalFpvFeedConsumer(VideoFeedConsumer consumer) {
        WORKER.submit(() -> {
            this.internalFpvFeedConsumer = consumer;
            Timber.i("internalFpvFeedConsumer is %s.", consumer == null? "NULL": "SET");
            setupIfNeededSync();
        });
    }

    @Override
    public void setExternalFeedConsumer(VideoFeedConsumer consumer) {
        WORKER.submit(() -> {
            this.externalVideoFeedConsumer = consumer;
            Timber.i("ExternalFeedConsumer is %s.", consumer == null? "NULL": "SET");
            setupIfNeededSync();
        });
    }

    /**
     * This consumer gets transcoded buffers in onTranscodedDataReceived and forced buffers in
     * forceFeeding.
     */
    @Override
    public void setDebugFeedConsumer(VideoFeedConsumer consumer) {
        WORKER.submit(() -> {
            this.debugVideoFeedConsumer = consumer;
            Timber.i("DebugInternalFeedConsumer is %s.", consumer == null? "NULL": "SET");
            setupIfNeededSync();
        });
    }

    /**
     * Queued, so getSelectedChannel can still return the old value until the task has run.
     */
    @Override
    public void setSelectedChannel(int channel) {
        WORKER.submit(() -> setSelectedChannelSync(channel));
    }

    /**
     * Re-selecting the current channel skips only the field write; the listeners are still
     * notified either way.
     */
    private void setSelectedChannelSync(int channel) {
        Timber.i("Setting Video Feed channel to %s", channelName(channel));

        if (channel != CHANNEL_NONE
                && channel != CHANNEL_PRIMARY
                && channel != CHANNEL_SECONDARY
                && channel != CHANNEL_RECORD_PLAYBACK)
            AppUtils.crashApplication("We can set only CHANNEL_NONE|CHANNEL_PRIMARY|" +
                    "CHANNEL_SECONDARY|CHANNEL_RECORD_PLAYBACK");

        if (selectedChannel == channel) {
            Timber.i("But %s is already selected", channelName(channel));
            onSourceAvailabilitySync(null);
            return;
        }

        selectedChannel = channel;
        onSourceAvailabilitySync(null);
    }

    @Override
    public int getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Tries to obtain the transcoded feed lazily. If none is available, clearing the flag sends
     * raw main-channel data back to the external consumer. In every path the listeners are
     * notified at the end.
     */
    @Override
    public void setTranscodedDataNeeded(boolean needed) {
        WORKER.submit(() -> {
            if (transcodedVideoFeed == null) {
                Timber.i("Attempt to get transcodedVideoFeed");
                initTranscodedVideoFeed();
            }

            if (transcodedVideoFeed == null) {
                transcodedVideoDataCallbackSet = false;
                onSourceAvailabilitySync(null);
                return;
            }

            if (needed) {
                enableVideoTranscoding();
            }
            else
                disableVideoTranscoding();

            onSourceAvailabilitySync(null);
        });
    }

    /**
     * Runs on the caller's thread. It only records the mode and leaves the listener as it is.
     */
    @Override
    public void useTranscodingAuto() {
        transcodingSetting = TranscodingSetting.AUTO;
    }

    /**
     * Attaches at once if the transcoded feed already exists; otherwise it only records the mode.
     */
    @Override
    public void useTranscodingAlways() {
        transcodingSetting = TranscodingSetting.ALWAYS;
        enableVideoTranscoding();
    }

    /**
     * Detaches the listener now if it is attached, which returns external delivery to raw data.
     */
    @Override
    public void useTranscodingNever() {
        transcodingSetting = TranscodingSetting.NEVER;
        disableVideoTranscoding();
    }

    /**
     * Runs once successfully; a null VideoFeeder leaves djiVideoFeeder null so a later call
     * retries. It records the feeder flags, attaches both raw listeners, obtains the transcoded
     * feed and subscribes to source changes.
     */
    private void setupIfNeededSync() {
        Timber.i("Setting up VideoFeeder...");

        if (djiVideoFeeder != null) {
            Timber.i("Setting up VideoFeeder - No need, skip.");
            return;
        }

        final VideoFeeder videoFeeder = VideoFeeder.getInstance();

        if (videoFeeder == null) {
            Timber.i("VideoFeeder instance is NULL.");
            return;
        }

        djiVideoFeeder = videoFeeder;

        lensDistortionCalibrationNeeded = videoFeeder.isLensDistortionCalibrationNeeded();
        Timber.i("isLensDistortionCalibrationNeeded = %s", lensDistortionCalibrationNeeded);

        isVehicleWithTranscodedFeed = videoFeeder.isFetchKeyFrameNeeded();
        Timber.i("isVehicleWithTranscodedFeed = %s", isVehicleWithTranscodedFeed);

        final VideoFeed primaryCamera = videoFeeder.getPrimaryVideoFeed();
        PhysicalSource primarySource = primaryCamera.getVideoSource();
        java.lang.String primaryCameraSource = primarySource == null?
                "NULL": primarySource.toString();
        Timber.i("PhysicalSource of a PrimaryVideoFeed is %s", primaryCameraSource);

        // Removing before adding keeps exactly one registration even if this feed already had the
        // listener.
        primaryCamera.removeVideoDataListener(primaryVideoDataListener);
        primaryCamera.addVideoDataListener(primaryVideoDataListener);
        primaryVideoFeed = primaryCamera;

        if (selectedChannel == CHANNEL_NONE)
            selectedChannel = CHANNEL_PRIMARY;

        final VideoFeed secondaryCamera = videoFeeder.getSecondaryVideoFeed();
        PhysicalSource secondarySource = secondaryCamera.getVideoSource();
        java.lang.String secondaryCameraSource = secondarySource == null?
                "NULL": secondarySource.toString();
        Timber.i("PhysicalSource of a SecondaryVideoFeed is %s", secondaryCameraSource);

        secondaryCamera.removeVideoDataListener(secondaryVideoDataListener);
        secondaryCamera.addVideoDataListener(secondaryVideoDataListener);
        secondaryVideoFeed = secondaryCamera;

        // Also applies the cached bitrate if the feeder provides a transcoded feed.
        initTranscodedVideoFeed();

        // Source changes then arrive through onChange.
        videoFeeder.removePhysicalSourceListener(this);
        videoFeeder.addPhysicalSourceListener(this);

        // Queued rather than called directly, so channel ids are computed after this task has
        // finished.
        submitOnSourceAvailability();
    }

    /**
     * Acts only when the SDK product is an Aircraft and the model is DJI_MATRICE_300_RTK; a null
     * model returns. It requests LEFT_CAM and FPV_CAM as the link's sources. A failure is only
     * logged, and channel roles are still derived from whatever sources the feeds later report.
     */
    private void setVideoSourcesFor(VehicleModel vehicleModel){
        BaseProduct product = DJISDKManager.getInstance().getProduct();

        if (!(product instanceof Aircraft)) {
            return;
        }
        Aircraft aircraft = (Aircraft) product;

        if (vehicleModel == null || vehicleModel.droneInfo.vehicleType != VehicleType.DJI_MATRICE_300_RTK) {
            return;
        }
        AirLink airLink = aircraft.getAirLink();
        if (airLink == null) {
            Timber.w("M300 air link is null");
            return;
        }
        OcuSyncLink ocuSyncLink = airLink.getOcuSyncLink();
        if (ocuSyncLink == null) {
            Timber.w("M300 OcuSync link is null");
            return;
        }
        ocuSyncLink.assignSourceToPrimaryChannel(PhysicalSource.LEFT_CAM, PhysicalSource.FPV_CAM, error -> {
            if (error != null) {
                Timber.e("Fail to set videofeeds sources: %s", error.getDescription());
            }
        });
    }
    /**
     * Needs djiVideoFeeder, so it does nothing before setup. Each call replaces
     * transcodedVideoFeed with what the feeder returns, which may be null. It applies the cached
     * bitrate so a rate set earlier takes effect.
     */
    private void initTranscodedVideoFeed() {

        if (djiVideoFeeder == null) {
            Timber.i("djiVideoFeeder is NULL");
            return;
        }

        transcodedVideoFeed = djiVideoFeeder.provideTranscodedVideoFeed();

        if (transcodedVideoFeed == null) {
            Timber.i("TranscodedVideoFeed is NULL");
            return;
        }

        djiVideoFeeder.setTranscodingDataRate(bitrate);
        PhysicalSource transcodedPhysicalSource = transcodedVideoFeed.getVideoSource();
        java.lang.String transcodedSource = transcodedPhysicalSource == null?
                "NULL": transcodedPhysicalSource.toString();
        Timber.i("PhysicalSource of a TranscodedVideoFeed is %s", transcodedSource);
    }

    /**
     * SDK callback; the work is moved to WORKER so it does not race the other Sync methods.
     */
    @Override
    public void onChange(final VideoFeed videoFeed, final PhysicalSource physicalSource) {
        WORKER.submit(() -> onPhysicalSrcChangeSync(videoFeed, physicalSource));
    }

    /**
     * Each feed is identified by object identity against the feeder's current feeds. In the
     * primary and secondary branches, any old feed loses its listener and the current feed ends
     * with exactly one registration. With no feeder yet, setup runs instead and queues its own
     * availability pass.
     */
    private void onPhysicalSrcChangeSync(final VideoFeed videoFeed, final PhysicalSource physicalSource) {
        if (videoFeed == null) {
            Timber.w("onPhysicalSrcChange: videoFeed=NULL");
            return;
        }

        if (djiVideoFeeder == null) {
            Timber.w("onPhysicalSrcChange: djiVideoFeeder=NULL, let's try to init");
            setupIfNeededSync();
            return;
        }
        String physicalSourceString = physicalSource != null? physicalSource.name(): "NULL";

        if (videoFeed == djiVideoFeeder.getPrimaryVideoFeed()) {
            Timber.i("onPhysicalSrcChange: videoFeed=PrimaryVideoFeed, physicalSource=%s",
                    physicalSourceString);

            if (primaryVideoFeed == null) {
                primaryVideoFeed = videoFeed;
                primaryVideoFeed.removeVideoDataListener(primaryVideoDataListener);
                primaryVideoFeed.addVideoDataListener(primaryVideoDataListener);
            } else if (primaryVideoFeed != videoFeed) {
                primaryVideoFeed.removeVideoDataListener(primaryVideoDataListener);
                primaryVideoFeed = videoFeed;
                primaryVideoFeed.removeVideoDataListener(primaryVideoDataListener);
                primaryVideoFeed.addVideoDataListener(primaryVideoDataListener);
            } else {
                primaryVideoFeed.removeVideoDataListener(primaryVideoDataListener);
                primaryVideoFeed = videoFeed;
                primaryVideoFeed.removeVideoDataListener(primaryVideoDataListener);
                primaryVideoFeed.addVideoDataListener(primaryVideoDataListener);
            }
        } else if (videoFeed == djiVideoFeeder.getSecondaryVideoFeed()) {
            Timber.i("onPhysicalSrcChange: videoFeed=SecondaryVideoFeed, physicalSource=%s",
                    physicalSourceString);

            if (secondaryVideoFeed == null) {
                secondaryVideoFeed = videoFeed;
                secondaryVideoFeed.removeVideoDataListener(secondaryVideoDataListener);
                secondaryVideoFeed.addVideoDataListener(secondaryVideoDataListener);
            } else if (secondaryVideoFeed != videoFeed) {
                secondaryVideoFeed.removeVideoDataListener(secondaryVideoDataListener);
                secondaryVideoFeed = videoFeed;
                secondaryVideoFeed.removeVideoDataListener(secondaryVideoDataListener);
                secondaryVideoFeed.addVideoDataListener(secondaryVideoDataListener);
            } else {
                secondaryVideoFeed.removeVideoDataListener(secondaryVideoDataListener);
                secondaryVideoFeed = videoFeed;
                secondaryVideoFeed.removeVideoDataListener(secondaryVideoDataListener);
                secondaryVideoFeed.addVideoDataListener(secondaryVideoDataListener);
            }
        }
        else if (videoFeed == transcodedVideoFeed) {
            Timber.i("onPhysicalSrcChange: videoFeed=TranscodedVideoFeed, physicalSource=%s",
                    physicalSourceString);
            // Refresh the feeder flags for the new source
            lensDistortionCalibrationNeeded = djiVideoFeeder.isLensDistortionCalibrationNeeded();
            Timber.i("isLensDistortionCalibrationNeeded = %s", lensDistortionCalibrationNeeded);

            isVehicleWithTranscodedFeed = djiVideoFeeder.isFetchKeyFrameNeeded();
            Timber.i("isVehicleWithTranscodedFeed = %s", isVehicleWithTranscodedFeed);

            // Example: an HDMI source sets this to true, so transcoding is enabled below even
            // without an external consumer.
            isSourceRequiredTranscoding = PhysicalSource.LB.equals(physicalSource)
                    || PhysicalSource.HDMI.equals(physicalSource);

            if ((externalVideoFeedConsumer != null
                    && transcodedVideoFeed != null
                    && lensDistortionCalibrationNeeded)
                    || isSourceRequiredTranscoding) {
                Timber.i("Enable video transcoding...");
                enableVideoTranscoding();
            } else {
                disableVideoTranscoding();
            }
        } else {
            Timber.w("onPhysicalSrcChange: videoFeed=???, physicalSource=%s",
                    physicalSourceString);
        }

        // Queued so channel ids and listeners are refreshed after this change has been applied.
        submitOnSourceAvailability();
    }

    /**
     * Does nothing when there is no feed or nothing is attached. Clearing the flag switches the
     * external consumer back to raw data.
     */
    private void disableVideoTranscoding() {
        if (transcodedVideoFeed == null)
            return;
        if (transcodedVideoDataCallbackSet)
        {
            Timber.i("Disabling video transcoding...");
            transcodedVideoFeed.removeVideoDataListener(transcodedVideoDataCallback);
            transcodedVideoDataCallbackSet = false;
        }
    }

    /**
     * Remove-then-add keeps a single registration across repeated calls. The flag is set only when
     * a feed exists.
     */
    private void enableVideoTranscoding() {
        Timber.i("Enabling video transcoding...");
        if (transcodedVideoFeed == null)
            return;

        transcodedVideoFeed.removeVideoDataListener(transcodedVideoDataCallback);
        transcodedVideoFeed.addVideoDataListener(transcodedVideoDataCallback);
        transcodedVideoDataCallbackSet = true;
    }

    /**
     * Drops buffers while skipping is on or while transcoded data is in use, so the consumers
     * never get both streams.
     */
    private void onDataReceived(byte[] videoBuffer, int size, int numChannel) {
        if (debugSkipData) {
            return;
        }

        if (transcodedVideoDataCallbackSet) {
            return;
        }

        if (externalVideoFeedConsumer != null) {
            externalVideoFeedConsumer.onVideoReceive(videoBuffer, size);
        }

        if (debugVideoFeedConsumer != null) {
            debugVideoFeedConsumer.onVideoReceive(videoBuffer, size);
        }
    }

    /**
     * Only in CHANNEL_RECORD_PLAYBACK. It sends the same buffer to the main, external and debug
     * consumers, bypassing the transcoding flag and debugSkipData.
     */
    @Override
    public void forceFeeding(byte[] videoBuffer, int size) {
        if (selectedChannel != CHANNEL_RECORD_PLAYBACK) {
            return;
        }

        if (internalMainCameraFeedConsumer != null) {
            internalMainCameraFeedConsumer.onVideoReceive(videoBuffer, size);
        }

        if (externalVideoFeedConsumer != null) {
            externalVideoFeedConsumer.onVideoReceive(videoBuffer, size);
        }

        if (debugVideoFeedConsumer != null) {
            debugVideoFeedConsumer.onVideoReceive(videoBuffer, size);
        }
    }

    /**
     * The timestamp is updated before the skip check, so the health check treats data as flowing
     * even while skipping. A buffer that arrives after detaching is dropped but still refreshes
     * the time.
     */
    private void onTranscodedDataReceived(byte[] videoBuffer, int size) {
        lastTranscodedVideoTimeStamp = System.currentTimeMillis();

        if (debugSkipData) {
            return;
        }

        if (transcodedVideoDataCallbackSet) {
            if (externalVideoFeedConsumer != null) {
                externalVideoFeedConsumer.onVideoReceive(videoBuffer, size);
            }

            if (debugVideoFeedConsumer != null) {
                debugVideoFeedConsumer.onVideoReceive(videoBuffer, size);
            }
        }
    }

    /**
     * Affects the transcoded path and onDataReceived; raw routing in onVideoDataReceive ignores
     * it.
     */
    @Override
    public void toggleSkipData() {
        debugSkipData = !debugSkipData;
        Timber.w("toggleSkipData: debugSkipData=%b", debugSkipData);
    }

    /**
     * Read as ((vehicle flag OR source flag) AND AUTO) OR ALWAYS. Example: AUTO with an HDMI
     * source gives true, while NEVER gives false whatever the flags are.
     */
    @Override
    public void useTranscodedDataIfNeeded(){
        this.setTranscodedDataNeeded((this.isVehicleWithTranscodedFeed ||
                this.isSourceRequiredTranscoding) && TranscodingSetting.AUTO.equals(this.transcodingSetting)
                || TranscodingSetting.ALWAYS.equals(this.transcodingSetting));
    }

    /**
     * Read as (calibration needed AND AUTO) OR ALWAYS. Example: AUTO without calibration gives
     * false, which detaches the transcoded listener.
     */
    @Override
    public void stopUseTranscodingIfNeeded(){
        this.setTranscodedDataNeeded(this.lensDistortionCalibrationNeeded && TranscodingSetting.AUTO.equals(this.transcodingSetting)
                || TranscodingSetting.ALWAYS.equals(this.transcodingSetting));
    }

    /**
     * Runs on the caller's thread. A non-null transcodedVideoFeed implies a feeder, because only
     * initTranscodedVideoFeed sets it after checking djiVideoFeeder. Without a feed, the rate is
     * applied when one is obtained.
     */
    @Override
    public void setDJITranscodingBitrate(float bitrate) {
        this.bitrate = bitrate;

        if (transcodedVideoFeed != null) {
            djiVideoFeeder.setTranscodingDataRate(bitrate);
        }
    }

    /**
     * A null feed gives a null name.
     */
    private static String getPhysicalSourceName(VideoFeed videoFeed, Context context) {
        PhysicalSource physicalSource = videoFeed == null? null: videoFeed.getVideoSource();
        return getPhysicalSourceName(physicalSource, context);
    }

    /**
     * Returns a localized label. Any source not listed, TOP_CAM included, reaches the default,
     * which calls crashApplication with the source's name.
     */
    private static String getPhysicalSourceName(PhysicalSource physicalSource, Context context) {
        if (physicalSource == null)
            return null;

        switch (physicalSource) {
            case LEFT_CAM:
                return context.getString(R.string.PhysicalSource_LEFT_CAM);
            case RIGHT_CAM:
                return context.getString(R.string.PhysicalSource_RIGHT_CAM);
            case MAIN_CAM:
                return context.getString(R.string.PhysicalSource_MAIN_CAM);
            case HDMI:
                return context.getString(R.string.PhysicalSource_HDMI);
            case LB:
                return context.getString(R.string.PhysicalSource_LB);
            case EXT:
                return context.getString(R.string.PhysicalSource_EXT);
            case AV:
                return context.getString(R.string.PhysicalSource_AV);
            case UNKNOWN:
                return context.getString(R.string.PhysicalSource_UNKNOWN);
            case FPV_CAM:
                return context.getString(R.string.PhysicalSource_FPV_CAM);
            default:
                AppUtils.crashApplication(physicalSource.toString());
                return null;
        }
    }

    /**
     * Used only in log messages. Any other value, CHANNEL_RECORD_PLAYBACK included, logs as
     * UNKNOWN.
     */
    private static String channelName(int channel) {
        switch (channel) {
            case CHANNEL_PRIMARY:
                return "PrimaryVideoFeed";
            case CHANNEL_SECONDARY:
                return "SecondaryVideoFeed";
            case CHANNEL_NONE:
                return "None";
            default:
                return "UNKNOWN";
        }
    }
}
