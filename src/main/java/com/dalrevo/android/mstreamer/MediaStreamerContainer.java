/*
 * Contract for the object that owns the active MediaStreamer, tracks the play/stop button state
 * and started flag, and caches telemetry fed from the vehicle behind getters. The implementation
 * reports each button change through StatusCallback.
 */
package com.dalrevo.android.mstreamer;

import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;

public interface MediaStreamerContainer {

    public interface StatusCallback {
        /**
         * Receives whether the button is enabled and the drawable resource id to show.
         */
        void StatusCallbackBtn(boolean value, int res);
    }

    void init();
    MediaStreamer getActiveMediaStreamer();
    MstreamerPrefs getMstreamerPrefs();
    int getButtonResource();
    void setButtonResource(int res);
    boolean getButtonStatus();
    void setButtonStatus(boolean status);
    boolean getIsStarted();
    void setIsStarted(boolean status);
    void setCallbackListener(StatusCallback callback);
    void FeedTailNumber(String tailNumber);
    /**
     * The two FeedTelemetry overloads split the keys by value type; notify decides whether the
     * active streamer is told afterwards.
     */
    void FeedTelemetry(MediaStreamer.TelemetryType type, String value, boolean notify);
    void FeedTelemetry(MediaStreamer.TelemetryType type, Double value, boolean notify);
    Double getLongitude();
    Double getLatitude();
    Double getTakeoff_altitude();
    Double getAltitude();
    Double getHeading();
    Double getPitch();
    Double getRoll();
    Double getSensorHorizontalFov();
    Double getSensorVerticalFov();
    Double getSensorRelativeAzimuth();
    Double getSensorRelativeElevation();
    Double getSensorRelativeRoll();
    Double getSlantRange();
    String getDesignationNumber();
    String getMissionId();
    String getDroneName();
    Double getFocalLength();
    String getCamModel();
    String getCamVendor();
    void clearTelemetry();
}
