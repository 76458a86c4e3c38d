package com.dalrevo.android.vsm.dji.utils;

import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;

/**
 * Implemented by an activity that holds the app and map preferences its fragments read.
 */
public interface WithDjiVsmPrefsPropsActivity {
    /**
     * The preferences the app keeps for itself; map settings come from getMapPrefs.
     */
    DjiVsmPrefs getAppPrefs();

    MapPrefs getMapPrefs();
}
