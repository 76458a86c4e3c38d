package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.mission.MissionItemProxy;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.mission.items.MissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker of a mission item with a position; its icon shows whether the item is on the drone.
 */
public abstract class MissionItemMarkerInfo extends MarkerInfo {

    protected final MissionItemProxy missionItemProxy;

    /**
     * Markers of one mission item: one for a waypoint, none for an item without a position.
     */
    public static List<MarkerInfo> newInstance(MissionItemProxy missionItemProxy) {
        final List<MarkerInfo> markerInfos = new ArrayList<>();
        final MissionItem missionItem = missionItemProxy.getMissionItem();
        // Both checks are needed. getPosition casts to SpatialItem, so a waypoint kind without
        // coordinates would throw ClassCastException there.
        if (missionItem.isKindOfWaypoint() && missionItem instanceof MissionItem.SpatialItem) {
            markerInfos.add(new WaypointMarkerInfo(missionItemProxy));
        }
        // Empty, never null, when the item gets no marker.
        return markerInfos;
    }

    protected MissionItemMarkerInfo(MissionItemProxy missionItemProxy) {
        this.missionItemProxy = missionItemProxy;
    }

    public MissionItemProxy getMissionItemProxy() {
        return missionItemProxy;
    }

    @Override
    public LatLong getPosition() {
        // Relies on the item being a SpatialItem, which newInstance checks.
        return ((MissionItem.SpatialItem) missionItemProxy.getMissionItem()).getCoordinate();
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public int getIcon() {
        // Read on each call, but no proxy call changes the icon. An upload shows in the icon only
        // once the marker is added again.
        return missionItemProxy.getMissionItem().isUploadedToDrone ? getUploadedIconResource() : getIconResource();
    }

    protected abstract int getUploadedIconResource();

    protected abstract int getIconResource();

    /**
     * Names of the icon images for providers that draw markers from named images.
     */
    public abstract String getIconNameResource();

    public abstract String getSelectedIconNameResource();
}
