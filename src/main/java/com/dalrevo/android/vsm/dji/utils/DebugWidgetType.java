package com.dalrevo.android.vsm.dji.utils;

/**
 * Debug widget the main screen shows, chosen in the settings.
 */
public enum DebugWidgetType {
    /**
     * NONE means the main screen shows no debug widget.
     */
    NONE,
    VIDEO,
    PAYLOAD,
    NOTIFICATIONS
}
