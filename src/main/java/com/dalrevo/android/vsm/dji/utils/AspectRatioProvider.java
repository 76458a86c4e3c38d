package com.dalrevo.android.vsm.dji.utils;

/**
 * Implemented by an activity that knows the aspect ratio (width / height) of the video it shows.
 */
public interface AspectRatioProvider {
    /**
     * The value is width divided by height: 1280x720 video gives 1280 / 720 ≈ 1.78.
     */
    float getAspectRatio();
}
