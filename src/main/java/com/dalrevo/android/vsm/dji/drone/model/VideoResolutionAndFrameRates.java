/*
 * Holds one video resolution together with its list of frame rates. The constructor stores the
 * list reference it is given, and the getters return both values unchanged.
 */
package com.dalrevo.android.vsm.dji.drone.model;

import com.dalrevo.android.domain.camera.settings.lens.VideoFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoResolution;

import java.util.List;

/**
 * A video resolution with the frame rates a camera offers at it.
 */
public class VideoResolutionAndFrameRates {
    private final VideoResolution resolution;
    private final List<VideoFrameRate> frameRates;

    public VideoResolutionAndFrameRates(VideoResolution resolution, List<VideoFrameRate> frameRates) {
        this.resolution = resolution;
        this.frameRates = frameRates;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

    /**
     * Returns the same list object the constructor received.
     */
    public List<VideoFrameRate> getFrameRates() {
        return frameRates;
    }
}
