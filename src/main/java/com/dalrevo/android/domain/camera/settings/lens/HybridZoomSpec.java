/*
 * Keeps a hybrid zoom focal-length range and step as given, with no check tying min, max and step
 * together.
 */
package com.dalrevo.android.domain.camera.settings.lens;

/**
 * Immutable hybrid (optical plus digital) focal-length range and step.
 */
public class HybridZoomSpec {

    private final int maxHybridFocalLength;
    private final int minHybridFocalLength;
    private final int focalLengthStep;

    /**
     * The maximum comes before the minimum. All three parameters are int, so swapped arguments
     * still compile.
     */
    public HybridZoomSpec(int maxHybridFocalLength, int minHybridFocalLength, int focalLengthStep) {
        this.maxHybridFocalLength = maxHybridFocalLength;
        this.minHybridFocalLength = minHybridFocalLength;
        this.focalLengthStep = focalLengthStep;
    }

    public int getMaxHybridFocalLength() {
        return maxHybridFocalLength;
    }

    public int getMinHybridFocalLength() {
        return minHybridFocalLength;
    }

    public int getFocalLengthStep() {
        return focalLengthStep;
    }

}
