/*
 * Turns the waypoints of the mission held by the configured proxy into the points of the drawn
 * flight path, replacing each inner straight waypoint's corner with a spline curve. Only
 * waypoint-kind items count; fewer than two give an empty path, and a mission with neither
 * straight nor spline waypoints is drawn through its coordinates as they are. configure must be
 * called first, or the path stays empty.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.maps.mission.MissionItemProxy;
import com.dalrevo.android.maps.mission.MissionPathSourceProvider;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.model.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DjiMissionPathSourceProvider implements MissionPathSourceProvider {

    private MissionProxy missionProxy;

    @Override
    public void configure(MissionProxy missionProxy) {
        this.missionProxy = missionProxy;
    }

    @Override
    public List<LatLong> getPathPoints() {
        if (missionProxy == null) {
            return Collections.emptyList();
        }

        List<MissionItem> items = new ArrayList<>();
        // Items that are not some kind of waypoint are left out of the path entirely.
        missionProxy.forEach((MissionItemProxy proxy) -> {
            MissionItem item = proxy.getMissionItem();
            if (item.isKindOfWaypoint()) {
                items.add(item);
            }
        });

        if (items.size() <= 1) {
            return Collections.emptyList();
        }

        if (noCurvedPoints(items)) {
            List<LatLong> latLongs = new ArrayList<>();
            for (MissionItem item : items) {
                latLongs.add(((BaseSpatialItem) item).getCoordinate());
            }

            return latLongs;
        }

        List<LatLong> res = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BaseSpatialItem prev = null;
            BaseSpatialItem next = null;
            if (i > 0) {
                prev = (BaseSpatialItem) items.get(i - 1);
            }
            BaseSpatialItem current = (BaseSpatialItem) items.get(i);
            if (i < items.size() - 1) {
                next = (BaseSpatialItem) items.get(i + 1);
            }

            // The first and last waypoints, and any waypoint that is not straight (spline ones
            // included), are drawn at their own coordinate.
            if (prev == null || next == null || current.getType() != MissionItemType.STRAIGHT_WAYPOINT) {
                res.add(current.getCoordinate());
            } else {

                double d1 = MathUtils.getDistance2D(prev.getLat(),
                        prev.getLon(),
                        current.getLat(),
                        current.getLon());

                double d2 = MathUtils.getDistance2D(current.getLat(),
                        current.getLon(),
                        next.getLat(),
                        next.getLon());

                // Each leg is shortened by 0.2 and halved so the corners at both its ends can
                // share it; legs of 10 and 6 give half legs of 4.9 and 2.9.
                double s1 = (d1 - 0.2) / 2;
                double s2 = (d2 - 0.2) / 2;

                double c = 0.0;

                if (s1 < 0.0 || s2 < 0.0) {
                    res.add(current.getCoordinate());
                } else {
                    double shorterHalfLeg = s1 < s2 ? s1 : s2;

                    // A half leg under 0.2, such as 0.15 from a leg of 0.5, leaves the corner
                    // sharp.
                    if (shorterHalfLeg < 0.2) {
                        res.add(current.getCoordinate());
                    } else {
                        double cornerRadius = ((StraightWaypoint) current).getCornerRadius();

                        // turn distance is limited by the corner radius, no turn without a radius
                        if (cornerRadius > 0.0) {
                            // The curve reaches back and forward by the smaller of the shorter
                            // half leg and the radius: with half legs 4.9 and 2.9, a radius of 5
                            // gives 2.9 and a radius of 1 gives 1; a radius of zero or less keeps
                            // c at 0, so start and end fall on the waypoint.
                            c = shorterHalfLeg < cornerRadius ? shorterHalfLeg : cornerRadius;
                        }

                        double headingToPrev = MathUtils.getHeadingFromCoordinates180(current.getCoordinate(), prev.getCoordinate());
                        double headingToNext = MathUtils.getHeadingFromCoordinates180(current.getCoordinate(), next.getCoordinate());

                        // Curve start and end lie c along the headings toward the previous and
                        // next waypoints, and the spline is built from start, waypoint and end.
                        LatLong curveStart = MathUtils.newCoordFromBearingAndDistance(current.getCoordinate(), headingToPrev, c);
                        LatLong curveEnd = MathUtils.newCoordFromBearingAndDistance(current.getCoordinate(), headingToNext, c);
                        List<LatLong> curvePoints = MathUtils.calculateAdaptiveBankTurnSpLine(curveStart, current.getCoordinate(), curveEnd, 20);
                        // If no curve comes back, this waypoint adds no point at all.
                        if (curvePoints != null) {
                            res.addAll(curvePoints);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * True when no item is a straight or spline waypoint, so nothing needs curving.
     */
    private boolean noCurvedPoints(List<MissionItem> items) {
        for (MissionItem item : items) {
            if (item.getType() == MissionItemType.STRAIGHT_WAYPOINT || item.getType() == MissionItemType.SPLINE_WAYPOINT) {
                return false;
            }
        }

        return true;
    }
}
