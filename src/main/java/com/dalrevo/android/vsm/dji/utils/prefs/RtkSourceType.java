/*
 * Lists the RTK source choices, with UNKNOWN kept apart from NONE.
 */
package com.dalrevo.android.vsm.dji.utils.prefs;

public enum RtkSourceType {
    NONE,
    BASE_STATION,
    CUSTOM_NETWORK_SERVICE,
    UNKNOWN
}
