// Stand-in for com.here.android.mpa.common.OnEngineInitListener of the HERE Android SDK, which no registry serves.
package com.here.android.mpa.common;

/**
 * Told once when the map engine has started, or why it could not.
 */
public interface OnEngineInitListener {

    void onEngineInitializationCompleted(Error error);

    enum Error {
        NONE,
        UNKNOWN;

        public String getDetails() {
            return this == NONE ? "" : "the HERE map engine is not available";
        }

        public String getStackTrace() {
            return "";
        }
    }
}
