/*
 * Holds the mission being edited on the map, wraps each of its items in a MissionItemProxy, and
 * tracks which proxies are uploaded. load and clear rebuild or empty the item list while holding
 * changeLockObject, then broadcast EVENT_MISSION_PROXY_UPDATE with the mission name through
 * LocalBroadcastManager after leaving the lock. getWaypointOrder and forEach walk the same list
 * under that lock. Missions are also cached by route id, and the path source, extra marker
 * providers and read/writer are kept here for other map code to fetch.
 */
package com.dalrevo.android.maps.mission;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.maps.markers.ExtraMarkerProvider;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.io.MissionReadWriter;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionUtils;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class MissionProxy {
    /**
     * Prefix shared by the broadcast action names and the extra name below.
     */
    private static final String PKG = "com.dalrevo.android.maps.mission";
    public static final String EVENT_MISSION_PROXY_UPDATE = PKG + ".EVENT_MISSION_PROXY_UPDATE";
    public static final String EVENT_EXTRA_MARKERS_UPDATE = PKG + ".EVENT_EXTRA_MARKERS_UPDATE";
    public static final String EVENT_MISSION_STORAGE_UPDATE = PKG + ".EVENT_MISSION_STORAGE_UPDATE";
    /**
     * Extra carrying the mission name; it is null when no mission was current.
     */
    public static final String PARAM_NAME = PKG + ".PARAM_NAME";

    /**
     * Guards currentMission and missionItemProxies in load, clear, getWaypointOrder and forEach;
     * getCurrentMission and getVisibleCoords read the mission without it.
     */
    private final Object changeLockObject = new Object();
    private final LocalBroadcastManager lbm;
    private final MissionReadWriter missionReadWriter;
    /**
     * After load, the proxies are in the same order as mission.getMissionItems(), which
     * getWaypointOrder relies on for numbering.
     */
    private final List<MissionItemProxy> missionItemProxies = Collections.synchronizedList(new ArrayList<>());
    private final UploadedMission uploadedMission = new UploadedMission();
    /**
     * Keyed by routeId as a Long; adding a mission whose routeId is already present replaces the
     * earlier entry.
     */
    private final Hashtable<Long, Mission> loadedMissions = new Hashtable<>();
    private Mission currentMission;
    private PathSourceProvider missionPathSourceProvider;

    /**
     * Stays null until the first addExtraMarkerProvider call, so getExtraMarkerProviders can
     * return null.
     */
    private List<ExtraMarkerProvider> extraMarkerProviders;

    public MissionProxy(Context context, MissionReadWriter missionReadWriter) {
        this.lbm = LocalBroadcastManager.getInstance(context);
        this.missionReadWriter = missionReadWriter;
    }

    public Mission getCurrentMission() {
        return currentMission;
    }

    public String getCurrentMissionName() {
        return currentMission == null ? null : currentMission.missionName;
    }

    public Mission getLoadedMissionById(long id) {
        return loadedMissions.get(id);
    }

    public void addLoadedMission(Mission mission) {
        // The cast makes the key a Long, the same type getLoadedMissionById boxes its long
        // argument to; an Integer key would never equal a Long in the lookup.
        loadedMissions.put((long) mission.routeId, mission);
    }

    public void load(Mission mission) {
        load(mission, true);
    }

    private void load(Mission mission, boolean discardExisting) {
        synchronized (changeLockObject) {
            if (discardExisting) {
                currentMission = null;
            }
            // Both lists are emptied before rebuilding so no proxy from the previous mission
            // survives; uploadedMission.clear already notifies its listeners with an empty list.
            uploadedMission.clear();
            missionItemProxies.clear();

            // set mission
            currentMission = mission;

            // wrap each item in a proxy and restore its uploaded state
            for (MissionItem missionItem : mission.getMissionItems()) {
                MissionItemProxy missionItemProxy = new MissionItemProxy(this, missionItem);
                missionItemProxies.add(missionItemProxy);
                // Restores the uploaded state from the item itself; each addToUploaded call fires
                // notifyUpdate, so listeners hear once per uploaded item during the loop.
                if (missionItem.isUploadedToDrone)
                    uploadedMission.addToUploaded(missionItemProxy);
            }
        }
        // One more notification after the lock is released, carrying the complete uploaded list.
        uploadedMission.notifyUpdate();
        notifyMissionUpdated(getCurrentMissionName());
    }

    public void clear() {
        String name;
        synchronized (changeLockObject) {
            // The name is captured before currentMission is nulled so the broadcast names the
            // mission that was just cleared.
            name = getCurrentMissionName();
            currentMission = null;
            uploadedMission.clear();
            missionItemProxies.clear();
        }
        notifyMissionUpdated(name);
    }

    /**
     * Returns the 1-based position of the proxy among waypoint-type and LAND items, or -1 for any
     * other item type. For example, with a waypoint, then a non-waypoint item, then a LAND item,
     * the LAND item gets 2, because the middle item is not counted.
     */
    public int getWaypointOrder(MissionItemProxy missionItemProxy) {
        synchronized (changeLockObject) {
            MissionItem missionItem = missionItemProxy.getMissionItem();
            MissionItemType missionItemType = missionItem.getType();
            if (!missionItem.isKindOfWaypoint() && missionItemType != MissionItemType.LAND)
                return -1;

            int waypoint = 0;
            for (MissionItemProxy mip : missionItemProxies) {
                MissionItemType mitType = mip.getMissionItem().getType();
                if (mip.getMissionItem().isKindOfWaypoint() || mitType == MissionItemType.LAND)
                    waypoint++;
                // The match is by reference, so an equal but different proxy object is not found.
                if (missionItemProxy == mip)
                    return waypoint;
            }
        }

        // Reached when the proxy is not in the current list, for example one kept from a
        // previously loaded mission.
        return -1;
    }

    public UploadedMission getUploadedMission() {
        return uploadedMission;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Updates: mission items changed
    ///////////////////////////////////////////////////////////////////////////
    private void notifyMissionUpdated(String missionName) {
        Intent intent = new Intent(EVENT_MISSION_PROXY_UPDATE)
                .putExtra(PARAM_NAME, missionName);
        lbm.sendBroadcast(intent);
    }

    private void notifyStorageUpdated() {
        Intent intent = new Intent(EVENT_MISSION_STORAGE_UPDATE);
        lbm.sendBroadcast(intent);
    }

    public List<LatLong> getVisibleCoords() {
        // Reads currentMission without the lock, so it may be null here if no mission was loaded
        // or clear has run.
        return DjiMissionUtils.getVisibleCoords(currentMission);
    }

    public void configureMissionPathSourceProvider(MissionPathSourceProvider missionPathSourceProvider) {
        // configure runs before the field is set, so the provider is bound to this proxy before
        // getMissionPathSourceProvider can return it.
        missionPathSourceProvider.configure(this);
        this.missionPathSourceProvider = missionPathSourceProvider;
    }

    public PathSourceProvider getMissionPathSourceProvider() {
        return missionPathSourceProvider;
    }

    public MissionReadWriter getMissionReadWriter() {
        // The read/writer is null only when the constructor was given null; save and open to file
        // then fail here.
        if (missionReadWriter == null) {
            throw new RuntimeException("MissionWriter is NOT set. Implement and set MissionWriter and MissionReader if you want to use save/open to/from file ");
        }

        return missionReadWriter;
    }

    public void addExtraMarkerProvider(ExtraMarkerProvider provider) {
        if (extraMarkerProviders == null) {
            extraMarkerProviders = new ArrayList<>();
        }
        extraMarkerProviders.add(provider);
    }

    public List<ExtraMarkerProvider> getExtraMarkerProviders() {
        return extraMarkerProviders;
    }

    /**
     * Runs the callback on each proxy while holding the lock; since the lock is reentrant, a
     * callback that calls load or clear on the same thread changes the list during iteration and
     * the iterator throws ConcurrentModificationException.
     */
    public void forEach(RunnableWithArg<MissionItemProxy> runnableWithArg) {
        synchronized (changeLockObject) {
            for (MissionItemProxy itemProxy : missionItemProxies) {
                runnableWithArg.run(itemProxy);
            }
        }
    }
}
