/*
 * Writes a Mission with UgcsMissionReadWriter into Robolectric's application files directory and
 * reads it back. A mission holding one item of each of several kinds is written with
 * writeRouteSync, then read with readRouteSync through a RoutePath of server id, mission id and
 * file name. The tests then compare attributes item by item. Two other tests change the stored
 * tree after a write: one replaces the route file with a bare version string and expects the read
 * to be refused, and one adds a stray folder that readMissionFolderList must leave out.
 */
package com.dalrevo.android.model.mission.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Parcel;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.io.FileReadWriteStatus;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.RecordingState;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.LidarRecordingControl;
import com.dalrevo.android.model.mission.items.spatial.Land;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.shared.io.UgcsMissionReadWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

@RunWith(RobolectricTestRunner.class)
public class MissionReadWriterImplTest {
    private UgcsMissionReadWriter readWriter;

    @Before
    public void setUp() {
        // External storage is reported as mounted before the writer is built, so the writer sees
        // usable storage in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        readWriter = new UgcsMissionReadWriter(RuntimeEnvironment.getApplication());
    }

    /**
     * Shared fixture: server "srv", mission 7 and route uuid "route-1". The tests find these again
     * as the folder srv_7 and the file route-1.ugcs under UgCS/Routes.
     */
    private static Mission mission() {
        Mission m = new Mission();
        m.serverId = "srv";
        m.missionId = 7;
        m.missionName = "Survey";
        m.routeName = "North field";
        m.routeUuid = "route-1";
        m.altitudeOrigin = 151.5;
        m.missionAttributes.rcLostAction = EmergencyActionType.CONTINUE;

        // The waypoint also carries a corner radius, an AMSL altitude and a source command index,
        // so each of these optional values is checked after the round trip.
        StraightWaypoint wp = new StraightWaypoint(new LatLongAlt(56.1, 24.2, 40));
        wp.setCornerRadius(3.5);
        wp.altitudeAmsl = 191.5;
        wp.setIndexInSrcCmd(0);
        m.addMissionItem(wp);
        m.addMissionItem(new ChangeSpeed(7.5));
        // Two arguments are null; the read-back expects roll and zoom to come back as unavailable,
        // not as zero.
        m.addMissionItem(new CameraAttitude(-45.0, null, 10.0, null));
        m.addMissionItem(new CameraSeriesTime(0, 2500, 1000));
        LidarRecordingControl lidar = new LidarRecordingControl();
        lidar.setTargetState(RecordingState.ON);
        m.addMissionItem(lidar);
        m.addMissionItem(new PointOfInterest(new LatLongAlt(56.2, 24.3, 0), PointOfInterest.RegionOfInterestType.NONE));
        m.addMissionItem(new Land(new LatLongAlt(56.3, 24.4, 0)));
        return m;
    }

    @Test
    public void missionWithSeveralItemKindsComesBackFromItsFile() {
        // Writing first creates the folder and file that the read below opens by path.
        assertEquals(FileReadWriteStatus.OK, readWriter.writeRouteSync(mission()).status);

        FileReadWriteResponse<Mission> read = readWriter.readRouteSync(new RoutePath("srv", 7, "route-1.ugcs"));

        assertEquals(FileReadWriteStatus.OK, read.status);
        Mission m = read.result;
        assertEquals("North field", m.routeName);
        assertEquals(151.5, m.altitudeOrigin, 0);
        assertEquals(EmergencyActionType.CONTINUE, m.missionAttributes.rcLostAction);
        // Seven items go in and seven come back in the same order, which the index-based casts
        // below rely on. Only the StraightWaypoint counts as a waypoint; the point of interest and
        // the landing do not.
        assertEquals(7, m.getMissionItemsCnt());
        assertEquals(1, m.getWaypointCount());

        StraightWaypoint wp = (StraightWaypoint) m.getWaypointAt(0);
        assertEquals(56.1, wp.getLat(), 0);
        assertEquals(40, wp.getAlt(), 0);
        assertEquals(3.5, wp.getCornerRadius(), 0);
        assertEquals(191.5, wp.altitudeAmsl, 0);
        assertEquals(Integer.valueOf(0), wp.getIndexInSrcCmd());
        // Items are fetched by the position they were added at: 1 speed, 2 camera attitude, 3
        // photo series, 4 lidar, 5 point of interest, 6 land.
        assertEquals(7.5, ((ChangeSpeed) m.getMissionItem(1)).getSpeed(), 0);
        CameraAttitude attitude = (CameraAttitude) m.getMissionItem(2);
        assertEquals(-45, attitude.getPitch(), 0);
        // A camera attitude written without roll and zoom must not gain them on reading.
        assertEquals(false, attitude.isRollAvailable());
        assertEquals(false, attitude.isZoomAvailable());
        assertEquals(2500, ((CameraSeriesTime) m.getMissionItem(3)).getIntervalInMilliseconds());
        assertEquals(RecordingState.ON, ((LidarRecordingControl) m.getMissionItem(4)).getTargetState());
        assertEquals(PointOfInterest.RegionOfInterestType.NONE, ((PointOfInterest) m.getMissionItem(5)).getMode());
        assertEquals(56.3, ((Land) m.getMissionItem(6)).getLat(), 0);
    }

    @Test
    public void fileOfAnotherFormatVersionIsRefused() throws Exception {
        // The write creates the folder and the file that the test then overwrites.
        assertEquals(FileReadWriteStatus.OK, readWriter.writeRouteSync(mission()).status);
        File routeFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UgCS/Routes/srv_7/route-1.ugcs");
        // The new file content is a single Parcel string, v.04, and nothing else, so the reader
        // meets a format version it does not accept.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("v.04");
        try (FileOutputStream out = new FileOutputStream(routeFile)) {
            out.write(parcel.marshall());
        }
        parcel.recycle();

        FileReadWriteResponse<Mission> read = readWriter.readRouteSync(new RoutePath("srv", 7, "route-1.ugcs"));

        // A refused version is reported as ERROR_IO, and no partly read mission is returned.
        assertEquals(FileReadWriteStatus.ERROR_IO, read.status);
        assertNull(read.result);
    }

    @Test
    public void folderListSkipsAFolderWhoseNameHasNoMissionId() throws Exception {
        assertEquals(FileReadWriteStatus.OK, readWriter.writeRouteSync(mission()).status);
        File routesDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UgCS/Routes");
        // mkdir returns true only when the folder is newly made, so the stray folder "backup" now
        // sits beside srv_7.
        assertTrue(new File(routesDir, "backup").mkdir());

        CompletableFuture<FileReadWriteResponse<List<Triple<String, Integer, String>>>> result = new CompletableFuture<>();
        // The list is delivered to a callback. The future turns that into a blocking get, which
        // fails the test after 5 seconds with no answer.
        readWriter.readMissionFolderList(result::complete);
        FileReadWriteResponse<List<Triple<String, Integer, String>>> response = result.get(5, TimeUnit.SECONDS);

        assertEquals(FileReadWriteStatus.OK, response.status);
        assertEquals(1, response.result.size());
        // Each entry is server id, mission id and mission name; the name is "Survey" from the
        // mission, not the route name.
        assertEquals(new Triple<>("srv", 7, "Survey"), response.result.get(0));
    }
}
