/*
 * Supplies the waypoint marker's icons for a mission item: drawable resource ids for the plain and
 * uploaded states, and string names for the plain and selected icons, while all other marker
 * behaviour comes from MissionItemMarkerInfo.
 */
package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.mission.MissionItemProxy;

class WaypointMarkerInfo extends MissionItemMarkerInfo {
    protected WaypointMarkerInfo(MissionItemProxy missionItemProxy) {
        super(missionItemProxy);
    }

    @Override
    protected int getUploadedIconResource() {
        return R.drawable.ic_map_wp_selected;
    }

    @Override
    protected int getIconResource() {
        return R.drawable.ic_map_wp;
    }

    @Override
    public String getIconNameResource() {
        return "wp-marker";
    }

    @Override
    public String getSelectedIconNameResource() {
        return "wp-selected-marker";
    }
}
