/*
 * Computes the largest size with the image's aspect ratio that fits inside a boundary, scaling by
 * whichever of the width or height ratios is smaller.
 */
package com.dalrevo.android.model.utils;

import com.dalrevo.android.model.dto.IntPair;

/**
 * Helper class to calculate scaled image dimensions during resizing
 *
 */

public final class AspectRatioUtils {
    private AspectRatioUtils() {
    }

    public static IntPair getScaledDimension(final IntPair imgSize,
                                             final IntPair boundary) {
        final double widthRatio = (double) boundary.x / imgSize.x;
        final double heightRatio = (double) boundary.y / imgSize.y;

        // The smaller ratio wins so neither side overflows; the image is scaled up too when both
        // ratios exceed 1, and the int casts truncate. For example, image 400x200 in boundary
        // 200x200 gives ratios 0.5 and 1.0, so the else branch yields 200x100.
        if (widthRatio > heightRatio) {
            final int newWidth = (int) (imgSize.x * heightRatio);
            final int newHeight = (int) (imgSize.y * heightRatio);
            return new IntPair(newWidth, newHeight);
        } else {
            final int newWidth = (int) (imgSize.x * widthRatio);
            final int newHeight = (int) (imgSize.y * widthRatio);
            return new IntPair(newWidth, newHeight);
        }
    }
}
