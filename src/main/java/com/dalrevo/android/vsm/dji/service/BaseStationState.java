package com.dalrevo.android.vsm.dji.service;

/**
 * Connection state of an RTK base station, as the aircraft reports it.
 */
public enum BaseStationState {
    IDLE,
    SCANNING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    /**
     * This stands for any reported state that none of the others name.
     */
    UNKNOWN
}
