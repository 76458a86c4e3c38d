/*
 * Pairs a video resolution with a frame rate, both set only by the constructor.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public class ResolutionAndFrameRate {

    private VideoFrameRate videoFrameRate;
    private VideoResolution videoResolution;

    /**
     * Takes the resolution first and the frame rate second, the reverse of the field order.
     */
    public ResolutionAndFrameRate(VideoResolution videoResolution, VideoFrameRate videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
        this.videoResolution = videoResolution;
    }

    public VideoFrameRate getFrameRate() {
        return videoFrameRate;
    }

    public VideoResolution getResolution() {
        return videoResolution;
    }

}
