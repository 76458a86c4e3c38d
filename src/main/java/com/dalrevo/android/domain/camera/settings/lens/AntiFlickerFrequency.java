/*
 * Enumerates anti-flicker settings: automatic, fixed 60 or 50 Hz, disabled, unknown.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum AntiFlickerFrequency {
    AUTO,
    MANUAL_60HZ,
    MANUAL_50HZ,
    DISABLED,
    UNKNOWN
}
