package com.dalrevo.android.vsm.dji.mission;

import com.dalrevo.android.model.io.FileReadWriteCallback;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.io.RouteFile;
import com.dalrevo.android.model.mission.io.RoutePath;
import com.dalrevo.android.vsm.dji.ucs.client.UcsWrapProcessedRoute;

import java.util.List;

/**
 * The routes kept on the device, each with the elevation data of its area: routes downloaded from
 * the ground station are stored here, and a stored route is loaded to be shown and flown.
 */
public interface MissionRepositoryController {

    /**
     * Stores the route and the elevation data that came with it.
     */
    FileReadWriteResponse<Mission> storeRoute(UcsWrapProcessedRoute processedRoute);

    /**
     * Reports the stored routes, with their details, for this server and mission through the
     * callback. The call is handed straight to the mission read/writer.
     */
    void readRouteList(String serverId, int missionId, FileReadWriteCallback<List<RouteFile>> callback);

    /**
     * Makes the stored route the current mission, with its elevation data.
     */
    void loadRoute(RoutePath routePath, FileReadWriteCallback<Mission> callback);
}
