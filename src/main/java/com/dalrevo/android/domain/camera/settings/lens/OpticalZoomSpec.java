/*
 * Holds an optical zoom range as the maximum and minimum focal lengths plus the step between them,
 * all fixed at construction.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public class OpticalZoomSpec {

    private final int maxFocalLength;
    private final int minFocalLength;
    private final int focalLengthStep;

    /**
     * Takes the maximum before the minimum; values are stored as given, without ordering or range
     * checks.
     */
    public OpticalZoomSpec(int maxFocalLength, int minFocalLength, int focalLengthStep) {
        this.maxFocalLength = maxFocalLength;
        this.minFocalLength = minFocalLength;
        this.focalLengthStep = focalLengthStep;
    }

    public int getMaxFocalLength() {
        return maxFocalLength;
    }

    public int getMinFocalLength() {
        return minFocalLength;
    }

    public int getFocalLengthStep() {
        return focalLengthStep;
    }

}
