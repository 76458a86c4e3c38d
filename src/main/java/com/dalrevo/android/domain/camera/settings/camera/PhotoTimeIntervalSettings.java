/*
 * Holds a capture count and the seconds between captures, set only by the constructor and read
 * through getters.
 */
package com.dalrevo.android.domain.camera.settings.camera;

public class PhotoTimeIntervalSettings {

    /**
     * Limit for capture counts; the constructor stores values above it unchanged.
     */
    public static final int MAX_INTERVALED_CAPTURE_CNT = 255;

    private int captureCount;

    private int timeIntervalInSeconds;

    public PhotoTimeIntervalSettings(int captureCount, int timeIntervalInSeconds) {
        this.captureCount = captureCount;
        this.timeIntervalInSeconds = timeIntervalInSeconds;
    }

    public int getCaptureCount() {
        return captureCount;
    }

    public int getTimeIntervalInSeconds() {
        return timeIntervalInSeconds;
    }
}
