package com.dalrevo.android.maps.mission;

import com.dalrevo.android.model.mission.attributes.MissionAttributes;

/**
 * This interface provides preferences values for new mission e.g. default altitude, default attributes etc.
 */

public interface MissionProxyPrefs {
    /**
     * Returns new mission template specific attributes.
     */
    MissionAttributes getDefaultMissionAttributes();

    /**
     * Returns default missions altitude
     */
    double getDefaultAltitude();
}
