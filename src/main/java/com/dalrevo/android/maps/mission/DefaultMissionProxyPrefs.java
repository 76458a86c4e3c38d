/*
 * Fixed defaults for new missions: a fresh MissionAttributes object on every call and an altitude
 * of 20.
 */
package com.dalrevo.android.maps.mission;

import com.dalrevo.android.model.mission.attributes.MissionAttributes;

public class DefaultMissionProxyPrefs implements MissionProxyPrefs {
    @Override
    public MissionAttributes getDefaultMissionAttributes() {
        return new MissionAttributes();
    }

    @Override
    public double getDefaultAltitude() {
        return 20;
    }
}
