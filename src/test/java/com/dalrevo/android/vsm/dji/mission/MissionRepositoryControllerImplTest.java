/*
 * Stores a route together with its elevation data, lets other elevation data replace it, then
 * finds the route again through the repository's route list and loads it. The test checks that
 * loading makes the route the proxy's current mission and restores the elevation sources file that
 * the replacement had removed. The repository writes routes through the mission proxy's
 * reader-writer and elevation through an elevation service rooted in a temporary folder. Callbacks
 * complete futures so the test can wait on them with a timeout.
 */
package com.dalrevo.android.vsm.dji.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.io.FileReadWriteStatus;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.io.RouteFile;
import com.dalrevo.android.model.mission.io.RoutePath;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.shared.io.UgcsMissionReadWriter;
import com.dalrevo.android.vsm.dji.ucs.client.UcsWrapProcessedRoute;
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.ElevationServiceImpl;
import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MissionRepositoryControllerImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStoredRouteLoadsAsTheCurrentMissionWithItsElevationData() throws Exception {
        // Mounted external storage is declared before anything is built, for code that checks the
        // storage state before touching files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Context context = RuntimeEnvironment.getApplication();
        final MissionProxy missionProxy = new MissionProxy(context, new UgcsMissionReadWriter(context));
        // A fresh folder per test, deleted by the rule afterwards, so no sources file survives
        // from another run.
        final File elevationDir = folder.newFolder();
        final ElevationService elevationService = new ElevationServiceImpl(elevationDir);
        // The same V1 format is used for the replacing load below.
        elevationService.setClientElevationVersion(ElevationService.DataFormat.V1);
        final MissionRepositoryControllerImpl repository = new MissionRepositoryControllerImpl(missionProxy, elevationService);

        final Mission route = new Mission();
        route.serverId = "station-1";
        route.missionId = 7;
        route.missionName = "Survey";
        route.routeName = "North field";
        route.routeUuid = "route-70";
        // One waypoint is enough for a storable route: latitude 56.9, longitude 24.1, altitude 40.
        route.addMissionItem(new StraightWaypoint(new LatLongAlt(56.9, 24.1, 40)));
        final ElevationData elevation = new ElevationData();
        elevation.setGeoServerUri("http://127.0.0.1/geoserver");
        final ElevationSourceMetadata metadata = new ElevationSourceMetadata();
        metadata.setAccess("terrain");
        metadata.setWgsTileResolution(4);
        elevation.setMetadata(metadata);
        // No tiles, only source metadata, so the sources file is all the elevation state there is
        // to check.
        elevation.setTiles(Collections.emptyList());
        assertEquals(FileReadWriteStatus.OK, repository.storeRoute(new UcsWrapProcessedRoute(route, null, List.of(elevation))).status);
        // Another route's elevation data replaces it in the meantime.
        elevationService.loadElevationData(Collections.emptyList(), ElevationService.DataFormat.V1);
        assertFalse(new File(elevationDir, "sources.json").exists());

        final CompletableFuture<FileReadWriteResponse<List<RouteFile>>> routes = new CompletableFuture<>();
        // The server id and mission id must match those of the stored route for it to be listed.
        repository.readRouteList("station-1", 7, routes::complete);
        // The callback may run on another thread; the future's 5 s timeout keeps a missing answer
        // from hanging the test.
        final RouteFile routeFile = routes.get(5, TimeUnit.SECONDS).result.get(0);
        final CompletableFuture<FileReadWriteResponse<Mission>> loaded = new CompletableFuture<>();
        // The path is built from the listed file name with its extension, the way a user's choice
        // from the list would be.
        repository.loadRoute(new RoutePath("station-1", 7, routeFile.fileNameWithExt), loaded::complete);

        assertEquals(FileReadWriteStatus.OK, loaded.get(5, TimeUnit.SECONDS).status);
        assertEquals("North field", missionProxy.getCurrentMission().routeName);
        // The file is back, so loading the route reloaded the elevation data stored with it.
        assertTrue(new File(elevationDir, "sources.json").exists());
    }
}
