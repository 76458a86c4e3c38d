/*
 * Contract for one video streamer: start and stop, camera switching, status queries, a
 * telemetry-changed signal, configuration reload and teardown. MediaStreamerContainerImpl builds
 * one streamer at a time through its factory methods and calls these methods on it.
 */
package com.dalrevo.android.mstreamer;

public interface MediaStreamer {
    public static final String MEDIA_STREAMER_STATE_UPDATED = "com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED";
    public static final String PACKAGE_NAME = "com.dalrevo.android.mstreamer";

    /**
     * These keys are passed to MediaStreamerContainer.FeedTelemetry; text-valued keys use the
     * String overload and numeric keys the Double overload.
     */
    enum TelemetryType {
        LATITUDE,
        LONGITUDE,
        ALTITUDE,
        TAKEOFF_ALTITUDE,
        MISSION_ID,
        DESIGNATION_DUMBER,
        HEADING,
        PITCH,
        ROLL,
        SENSOR_HORIZONTAL_FOV,
        SENSOR_VERTICAL_FOV,
        SENSOR_RELATIVE_AZIMUTH,
        SENSOR_RELATIVE_ELEVATION,
        SENSOR_RELATIVE_ROLL,
        SENSOR_SLANT_RANGE,
        FOCAL_LENGTH,
        CAM_WIDTH,
        CAM_HEIGHT,
        CAM_NAME
    }

    boolean start();
    boolean stop();

    enum CameraID { PRIMARY, FPV, SECONDARY };
    void switchCamera(CameraID id);

    boolean isRunning();
    MediaStreamerStatus getStatus();
    String getStatusString();
    MediaStreamerStatusDto getStreamsStatus();
    MstreamProviderType getMstreamProviderType();
    /**
     * Carries no values. MediaStreamerContainerImpl calls it after storing a telemetry value when
     * notify is true, and after clearTelemetry.
     */
    void TelemetryUpdated();
    void onConfigUpdated();
    void destroy();

    void UpdateTailNumber(String tailNumber);

    /**
     * Pairs a single status type with a free-text status string.
     */
    public class MediaStreamerStatusDto {
        public MediaStreamerStatus.StatusType singleStatus;
        public String status;
    }
}
