/*
 * Saves routes that came from the ground station and loads saved routes back into the mission
 * proxy, each together with its elevation data. Storing runs on the caller's thread: the route
 * file is written first, then the route's elevation data goes into the elevation service, which
 * writes it to the route's elevation output stream. Loading runs on one shared worker thread: it
 * reads the route, restores the elevation data into the elevation service, and only then hands the
 * mission to the proxy. Both paths pass elevation data through the same elevation service.
 */
package com.dalrevo.android.vsm.dji.mission;

import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.io.FileReadWriteCallback;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.io.FileReadWriteStatus;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.io.MissionReadWriter;
import com.dalrevo.android.model.mission.io.RouteFile;
import com.dalrevo.android.model.mission.io.RoutePath;
import com.dalrevo.android.vsm.dji.ucs.client.UcsWrapProcessedRoute;
import com.dalrevo.android.vsm.services.spatial.ElevationService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class MissionRepositoryControllerImpl implements MissionRepositoryController {
    /**
     * Static, so every instance shares one thread: loads run one at a time in submission order,
     * and the elevation restore and proxy load of two routes never interleave.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final MissionProxy missionProxy;
    private final ElevationService elevationService;

    public MissionRepositoryControllerImpl(MissionProxy missionProxy, ElevationService elevationService) {
        this.missionProxy = missionProxy;
        this.elevationService = elevationService;
    }

    @Override
    public FileReadWriteResponse<Mission> storeRoute(UcsWrapProcessedRoute processedRoute) {
        final MissionReadWriter missionReadWriter = missionProxy.getMissionReadWriter();
        final Mission route = processedRoute.mission;
        // A failed route write returns at once, so the elevation step is skipped for a route that
        // was not written.
        final FileReadWriteResponse<Mission> response = missionReadWriter.writeRouteSync(route);
        if (response.status != FileReadWriteStatus.OK) {
            return response;
        }
        // The elevation data goes through the elevation storage, which archives it into the
        // route's elevation file.
        final FileReadWriteResponse<FileOutputStream> elevationFile = missionReadWriter.getRouteElevationFileOutputStream(route);
        if (elevationFile.status != FileReadWriteStatus.OK) {
            // The elevation stream's failure status is returned with the route as its result;
            // nothing here removes the route file that was already written.
            return new FileReadWriteResponse<>(route, elevationFile.status);
        }
        try {
            // The server's elevation data is loaded under the client's elevation version, and the
            // next call writes it to the opened stream, so these two calls must run in this order.
            elevationService.loadElevationData(processedRoute.elevationData, elevationService.getClientElevationVersion());
            elevationService.storeElevationData(elevationFile.result);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Elevation data of route %s not stored", route.routeName);
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_IO);
        }
        // On success the caller gets the route write response unchanged.
        return response;
    }

    @Override
    public void readRouteList(String serverId, int missionId, FileReadWriteCallback<List<RouteFile>> callback) {
        missionProxy.getMissionReadWriter().readRouteListWithDetails(serverId, missionId, callback);
    }

    @Override
    public void loadRoute(RoutePath routePath, FileReadWriteCallback<Mission> callback) {
        // The callback runs on the worker thread, not on the caller's thread.
        WORKER.submit(() -> callback.onResult(loadRouteSync(routePath)));
    }

    private FileReadWriteResponse<Mission> loadRouteSync(RoutePath routePath) {
        final MissionReadWriter missionReadWriter = missionProxy.getMissionReadWriter();
        final FileReadWriteResponse<Mission> response = missionReadWriter.readRouteSync(routePath);
        // A null result counts as a failure: the response is returned as it is and the proxy is
        // not touched.
        if (response.status != FileReadWriteStatus.OK || response.result == null) {
            return response;
        }
        // A route without an elevation file is still loaded; heights above ground are then
        // unknown.
        final FileReadWriteResponse<FileInputStream> elevationFile = missionReadWriter.getRouteElevationFileFileInputStream(routePath);
        if (elevationFile.status == FileReadWriteStatus.OK && elevationFile.result != null) {
            try (FileInputStream inputStream = elevationFile.result) {
                elevationService.restoreElevationData(inputStream);
            } catch (IOException e) {
                // A restore failure is only logged; the route still loads and the response keeps
                // its OK status.
                Timber.e(e, "Elevation data of route %s not restored", routePath.getPath());
            }
        } else {
            Timber.w("Route %s has no elevation data", routePath.getPath());
        }
        // Elevation is restored before this call, so the elevation service already holds this
        // route's data when the proxy gets the mission.
        missionProxy.load(response.result);
        return response;
    }
}
