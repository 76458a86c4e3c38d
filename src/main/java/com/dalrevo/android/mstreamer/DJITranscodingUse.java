/*
 * Three-way transcoding setting: automatic, forced on, or forced off.
 */
package com.dalrevo.android.mstreamer;

public enum DJITranscodingUse {
    AUTO,
    ENABLED,
    DISABLED
}
