package com.dalrevo.android.maps.mission;

import com.dalrevo.android.model.mission.items.MissionItem;

/**
 * A mission item as shown on the map, tied to the mission proxy that owns it. Proxies are compared
 * by identity, so map markers stay attached to the same proxy between updates.
 */
public class MissionItemProxy {
    private final MissionProxy missionProxy;
    private final MissionItem missionItem;

    /**
     * Both references are final. To show another item, make a new proxy, and with it new markers.
     */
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
