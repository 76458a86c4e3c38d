/*
 * Reasons a rangefinder reading can fail, three of them tied to the camera rangefinder.
 */
package com.dalrevo.android.domain.rangefinder

enum class RangefinderError {
    UNKNOWN,
    CAMERA_RANGEFINDER_NO_SIGNAL,
    CAMERA_RANGEFINDER_TOO_FAR,
    CAMERA_RANGEFINDER_TOO_CLOSE
}
