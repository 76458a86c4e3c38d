/*
 * Path modes toward the first waypoint; SAFELY is the only one.
 */
package com.dalrevo.android.vsm.dji.utils.prefs;

public enum FirstWpPathModeType {
    SAFELY
}
