package com.dalrevo.android.vsm.dji.service;

/**
 * An RTK base station seen by the aircraft. signalLevel runs from 0 (none) to 5 (best).
 */
public class BaseStationInfo {
    public final long id;
    public final String name;
    public final int signalLevel;
    public final BaseStationState state;

    /**
     * The signal level is stored as given. The range 0 to 5 is not checked here.
     */
    public BaseStationInfo(final long id, final String name, final int signalLevel, final BaseStationState state) {
        this.id = id;
        this.name = name;
        this.signalLevel = signalLevel;
        this.state = state;
    }
}
