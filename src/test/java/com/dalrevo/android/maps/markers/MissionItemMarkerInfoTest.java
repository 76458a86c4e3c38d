/*
 * Checks how MissionItemMarkerInfo.newInstance turns a mission item into map markers. A waypoint
 * with a position gives exactly one marker at its latitude, and that marker's icon follows the
 * waypoint's upload flag. A Wait item gives an empty list.
 */
package com.dalrevo.android.maps.markers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.mission.MissionItemProxy;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MissionItemMarkerInfoTest {

    @Test
    public void waypointGetsOneMarkerThatTheMapAddsAndWhoseIconFollowsUpload() {
        final StraightWaypoint waypoint = new StraightWaypoint(new LatLongAlt(56.1, 30.0, 20));
        final List<MarkerInfo> markers = MissionItemMarkerInfo.newInstance(new MissionItemProxy(null, waypoint));
        assertEquals(1, markers.size());
        final MarkerInfo marker = markers.get(0);
        assertEquals(56.1, marker.getPosition().getLatitude(), 0);
        assertEquals(R.drawable.ic_map_wp, marker.getIcon());
        // Setting the flag after the marker exists changes the next getIcon result, so the icon is
        // read from the waypoint at call time rather than fixed when the marker is built.
        waypoint.isUploadedToDrone = true;
        assertEquals(R.drawable.ic_map_wp_selected, marker.getIcon());

        // Not on the map yet: an update asks the map to add it.
        final List<MarkerInfo> added = new ArrayList<>();
        // The marker has never been put on a map, so updateMarker hands the marker itself to the
        // add callback.
        marker.updateMarker(added::add);
        assertSame(marker, added.get(0));
    }

    @Test
    public void itemWithoutPositionGetsNoMarker() {
        // A Wait built from a duration of 2000 alone produces an empty list.
        assertTrue(MissionItemMarkerInfo.newInstance(new MissionItemProxy(null, new Wait(2000))).isEmpty());
    }
}
