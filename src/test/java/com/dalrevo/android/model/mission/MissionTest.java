/*
 * Exercises Mission on small built missions. It checks that waypoints are counted and indexed
 * apart from command items and that replace works by waypoint index. It also checks that getClone
 * copies items, coordinates and attributes, how the CameraSeriesTime interval is rounded, and how
 * DjiMissionUtils.clearVerticalWaypoints merges waypoints stacked on one spot.
 */
package com.dalrevo.android.model.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.spatial.Land;
import com.dalrevo.android.model.mission.items.spatial.StopAndTurnWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionUtils;

import org.junit.Test;

import java.util.Arrays;

public class MissionTest {

    /**
     * Builds a waypoint at the given latitude with longitude 30 and altitude 20, tagged with its
     * index in the source command.
     */
    private static StraightWaypoint straight(double lat, int indexInSrcCmd) {
        StraightWaypoint wp = new StraightWaypoint(new LatLongAlt(lat, 30.0, 20));
        wp.setIndexInSrcCmd(indexInSrcCmd);
        return wp;
    }

    /**
     * Five items in order: waypoints at positions 0, 2 and 4, each with indexInSrcCmd equal to its
     * position, and Wait and Land in between.
     */
    private static Mission mission() {
        Mission m = new Mission();
        m.addMissionItem(straight(56.0, 0));
        m.addMissionItem(new Wait(2000));
        m.addMissionItem(straight(56.1, 2));
        m.addMissionItem(new Land(new LatLongAlt(56.2, 30.0, 0)));
        m.addMissionItem(straight(56.3, 4));
        return m;
    }

    @Test
    public void waypointsAreCountedAndReplacedByWaypointIndexOnly() {
        Mission m = mission();

        assertEquals(5, m.getMissionItemsCnt());
        // Only three of the five items count as waypoints; the Land item at position 3 is not
        // counted, even though it has a coordinate.
        assertEquals(3, m.getWaypointCount());
        // Waypoint index 2 is the third waypoint, which sits at item position 4.
        assertSame(m.getMissionItem(4), m.getWaypointAt(2));

        StopAndTurnWaypoint replacement = new StopAndTurnWaypoint(new LatLongAlt(1, 2, 3));
        // The index 1 here is a waypoint index: it names the second waypoint at item position 2,
        // not the Wait at item position 1.
        m.replace(1, replacement);

        assertSame(replacement, m.getMissionItem(2));
        assertEquals(MissionItemType.WAIT, m.getMissionItem(1).getType());
        // The replacement was given no indexInSrcCmd and does not appear in the list, which leaves
        // only 0 and 4.
        assertEquals(Arrays.asList(0, 4), m.generateWaypointScrCmdIndexes());
    }

    @Test
    public void cloneCanBeChangedWithoutTouchingTheSource() {
        Mission m = mission();
        // The attribute is set on the source so the clone's later change can show the attributes
        // are not shared.
        m.missionAttributes.doNotModifyRTH = true;

        Mission clone = m.getClone();
        ((StraightWaypoint) clone.getWaypointAt(0)).getCoordinate().setAltitude(99);
        // Removing an item from the clone must leave the source's count at 5.
        clone.removeMissionItem(1);
        clone.missionAttributes.doNotModifyRTH = false;

        // The source keeps altitude 20 after the clone's waypoint was set to 99, so coordinates
        // are copied rather than shared.
        assertEquals(20, ((StraightWaypoint) m.getWaypointAt(0)).getAlt(), 0);
        assertEquals(5, m.getMissionItemsCnt());
        assertEquals(true, m.missionAttributes.doNotModifyRTH);
        assertNotSame(m.getMissionItem(0), clone.getMissionItem(0));
        // The copied item keeps indexInSrcCmd 0 from the source waypoint.
        assertEquals(Integer.valueOf(0), clone.getMissionItem(0).getIndexInSrcCmd());
    }

    @Test
    public void seriesIntervalIsRoundedHalfUpToWholeSeconds() {
        // The middle argument is the interval of 2500 ms, which is 2.5 s and rounds half up to 3.
        CameraSeriesTime series = new CameraSeriesTime(0, 2500, 0);

        assertEquals(3, series.getRoundedIntervalInSeconds());
        assertEquals(2.5, series.getIntervalInSecondsAsDouble(), 0);
        assertEquals(true, MissionItemType.isCameraActionType(series.getType()));
        assertEquals(false, MissionItemType.isCameraActionType(MissionItemType.WAIT));
    }

    @Test
    public void waypointsOnTheSameSpotAreMergedWhenTheirAltitudesAreClose() {
        Mission m = new Mission();
        m.addMissionItem(new StopAndTurnWaypoint(new LatLongAlt(56.0, 30.0, 20)));
        m.addMissionItem(new Wait(2000));
        m.addMissionItem(new StopAndTurnWaypoint(new LatLongAlt(56.0, 30.0, 20.3)));
        m.addMissionItem(new StopAndTurnWaypoint(new LatLongAlt(56.0, 30.0, 25)));

        // Tolerance 0.5: the 20 and 20.3 waypoints share a spot and differ by 0.3, so they merge
        // into one that keeps 20.3. The 25 waypoint differs by 4.7 and stays. The Wait between
        // them is gone too, which leaves two items.
        DjiMissionUtils.clearVerticalWaypoints(m, 0.5);

        assertEquals(2, m.getMissionItemsCnt());
        assertEquals(20.3, ((StopAndTurnWaypoint) m.getMissionItem(0)).getAlt(), 0);
        assertEquals(25, ((StopAndTurnWaypoint) m.getMissionItem(1)).getAlt(), 0);
    }
}
