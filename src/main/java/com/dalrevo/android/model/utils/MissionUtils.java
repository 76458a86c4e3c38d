package com.dalrevo.android.model.utils;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.Takeoff;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

/**
 * Mission helpers used by the map and by the mission builders.
 */
public final class MissionUtils {

    private MissionUtils() {
    }

    /**
     * The valid coordinates of the spatial items, in mission order; a point of interest with mode
     * NONE is left out.
     */
    public static List<LatLong> getVisibleCoords(Mission mission) {
        final List<LatLong> latLongList = new ArrayList<>();
        if (mission == null) {
            return latLongList;
        }
        for (MissionItem item : mission.getMissionItems()) {
            if (item instanceof MissionItem.SpatialItem
                    && (item.getType() != MissionItemType.POINT_OF_INTEREST
                    || ((PointOfInterest) item).getMode() != PointOfInterest.RegionOfInterestType.NONE)) {
                final LatLong coordinate = ((MissionItem.SpatialItem) item).getCoordinate();
                if (coordinate.isValid()) {
                    latLongList.add(coordinate);
                }
            }
        }
        return latLongList;
    }

    /**
     * Merges a waypoint into the previous one when both stand on the same spot: an equal altitude
     * drops the second waypoint; an altitude closer than minimalVerticalAltitudeDif_m moves the
     * first one to the second one's altitude and drops everything after it up to the second one.
     */
    public static void clearVerticalWaypoints(Mission mission, double minimalVerticalAltitudeDif_m) {
        boolean merged = true;
        while (merged) {
            merged = false;
            final int size = mission.getMissionItemsCnt();
            for (int i = 0; i < size - 1 && !merged; i++) {
                if (!mission.getMissionItem(i).isKindOfWaypoint()) {
                    continue;
                }
                int j = i + 1;
                while (j < size && !mission.getMissionItem(j).isKindOfWaypoint()) {
                    j++;
                }
                if (j >= size) {
                    continue;
                }
                final BaseSpatialItem wp1 = (BaseSpatialItem) mission.getMissionItem(i);
                final BaseSpatialItem wp2 = (BaseSpatialItem) mission.getMissionItem(j);
                if (wp1.getLat() != wp2.getLat() || wp1.getLon() != wp2.getLon()) {
                    continue;
                }
                if (wp1.getAlt() == wp2.getAlt()) {
                    mission.removeMissionItem(j);
                    merged = true;
                } else if (Math.abs(wp1.getAlt() - wp2.getAlt()) < minimalVerticalAltitudeDif_m) {
                    wp1.getCoordinate().setAltitude(wp2.getAlt());
                    for (int k = j; k > i; k--) {
                        mission.removeMissionItem(k);
                    }
                    merged = true;
                }
            }
        }
    }

    /**
     * Speed of the first ChangeSpeed item, or null when there is none.
     */
    public static Double findFirstChangeSpeed(Mission mission) {
        for (MissionItem item : mission.getMissionItems()) {
            if (item instanceof ChangeSpeed) {
                return ((ChangeSpeed) item).getSpeed();
            }
        }
        return null;
    }

    /**
     * Speed of a ChangeSpeed item standing right after the first Takeoff, or null.
     */
    public static Double findChangeSpeedJustAfterTakeoff(Mission mission) {
        final List<MissionItem> items = mission.getMissionItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Takeoff) {
                if (i + 1 < items.size() && items.get(i + 1) instanceof ChangeSpeed) {
                    return ((ChangeSpeed) items.get(i + 1)).getSpeed();
                }
                return null;
            }
        }
        return null;
    }
}
