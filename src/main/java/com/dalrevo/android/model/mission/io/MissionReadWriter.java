/*
 * Declares route storage operations. Asynchronous reads report through a FileReadWriteCallback.
 * Synchronous reads, writes, deletes and elevation-file stream getters return a
 * FileReadWriteResponse with a result and a status. Routes are addressed by RoutePath, or by the
 * Mission itself when writing.
 */
package com.dalrevo.android.model.mission.io;

import com.dalrevo.android.model.io.FileReadWriteCallback;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.mission.Mission;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import kotlin.Triple;

public interface MissionReadWriter {

    void readRoute(RoutePath routePath,
                   FileReadWriteCallback<Mission> callback);

    FileReadWriteResponse<Mission> readRouteSync(RoutePath routePath);

    void readRouteListWithDetails(String serverId,
                                  int missionId,
                                  FileReadWriteCallback<List<RouteFile>> callback);

    /**
     * Each Triple holds a server id, a mission id and a mission name, as the implementation fills
     * it.
     */
    void readMissionFolderList(FileReadWriteCallback<List<Triple<String, Integer, String>>> callback);


    FileReadWriteResponse<Mission> writeRouteSync(Mission route);

    FileReadWriteResponse<FileInputStream> getRouteElevationFileFileInputStream(RoutePath routePath);

    FileReadWriteResponse<FileOutputStream> getRouteElevationFileOutputStream(Mission route);

    FileReadWriteResponse<String> deleteRouteFileSync(RoutePath routePath);

    FileReadWriteResponse<String> deleteRouteElevationFileSync(RoutePath routePath);

    FileReadWriteResponse<String> deleteMissionFolderSync(String missionFolder);

}
