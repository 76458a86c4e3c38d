package com.dalrevo.android.maps.mission;

import com.dalrevo.android.model.mission.items.MissionItem;

/**
 * One mission item as the map shows it, tied to the mission proxy that holds it. Equality is
 * identity, so a proxy stays the same map key while its mission is loaded.
 */
public class MissionItemProxy {

    private final MissionProxy missionProxy;
    private final MissionItem missionItem;

    public MissionItemProxy(MissionProxy missionProxy, MissionItem missionItem) {
        this.missionProxy = missionProxy;
        this.missionItem = missionItem;
    }

    public MissionProxy getMissionProxy() {
        return missionProxy;
    }

    public MissionItem getMissionItem() {
        return missionItem;
    }
}
