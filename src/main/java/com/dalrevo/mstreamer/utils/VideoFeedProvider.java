/*
 * Contract for a video source. Callers pick a channel, register consumers for the external, FPV,
 * main-camera and debug feeds, and subscribe to availability changes. They can also steer
 * transcoding and push data in directly. It also holds channel constants and the action names for
 * feed events.
 */
package com.dalrevo.mstreamer.utils;

public interface VideoFeedProvider {

    /**
     * size gives the count of valid bytes in buffer, which may be longer.
     */
    public interface VideoFeedConsumer {
        public void onVideoReceive(byte [] buffer, int size);
    }

    public interface VideoSrcAvailabilityListener {
        public void onVideoSourceAvailability();
    }


    /**
     * Snapshot of source state; the defaults mean no source names, no data and no channel
     * selected.
     */
    public static class SrcAvailability {
        public String primarySrcName = null;
        public boolean dataOnPrimaryAvailable = false;
        public String secondarySrcName = null;
        /**
         * Holds one of the CHANNEL_ constants below.
         */
        public int selectedChannel = CHANNEL_NONE;
        public String transcodedSrcName = null;
        public boolean transcodedUsed = false;
    }

    public void setSelectedChannel(int channel);

    public int getSelectedChannel();

    public void setExternalFeedConsumer(VideoFeedConsumer consumer);

    public void setInternalFpvFeedConsumer(VideoFeedConsumer consumer);

    public void setInternalMainCameraFeedConsumer(VideoFeedConsumer consumer);

    public void setDebugFeedConsumer(VideoFeedConsumer consumer);


    public void toggleSkipData();


    public void addVideoSrcAvailabilityListener(VideoSrcAvailabilityListener listener);

    public void removeVideoSrcAvailabilityListener(VideoSrcAvailabilityListener listener);


    public boolean isFpvAvailable();



    public void setTranscodedDataNeeded(boolean transcodedDataNeeded);

    public void setDJITranscodingBitrate(float bitrateMbps);

    public void useTranscodingAuto();

    public void useTranscodingAlways();

    public void useTranscodingNever();

    public void stopUseTranscodingIfNeeded();

    public void useTranscodedDataIfNeeded();



    /**
     * len gives the count of valid bytes in buf.
     */
    public void forceFeeding(byte[] buf, int len);


    public static final int CHANNEL_NONE = 0;
    public static final int CHANNEL_PRIMARY = 1;
    public static final int CHANNEL_SECONDARY = 2;
    public static final int CHANNEL_RECORD_PLAYBACK = 4;

    public static final String PACKAGE_NAME = "com.dalrevo.mstreamer.utils";
    /**
     * Action names are PACKAGE_NAME plus a suffix, e.g.
     * com.dalrevo.mstreamer.utils.action.EVENT_VIDEO_FEED_ESTABLISHED.
     */
    public static final String EVENT_VIDEO_FEED_ESTABLISHED = PACKAGE_NAME + ".action.EVENT_VIDEO_FEED_ESTABLISHED";
    public static final String EVENT_VIDEO_FEED_PROBLEM =  PACKAGE_NAME + ".action.EVENT_VIDEO_FEED_PROBLEM";

}
