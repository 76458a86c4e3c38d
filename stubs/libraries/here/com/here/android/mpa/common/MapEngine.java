// Stand-in for com.here.android.mpa.common.MapEngine of the HERE Android SDK, which no registry serves.
package com.here.android.mpa.common;

/**
 * No HERE map engine runs here: every start is answered at once with an error.
 */
public class MapEngine {

    private static final MapEngine INSTANCE = new MapEngine();

    public static MapEngine getInstance() {
        return INSTANCE;
    }

    public void init(ApplicationContext context, OnEngineInitListener listener) {
        listener.onEngineInitializationCompleted(OnEngineInitListener.Error.UNKNOWN);
    }
}
