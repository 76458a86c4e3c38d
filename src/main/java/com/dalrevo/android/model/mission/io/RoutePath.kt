/*
 * Builds route paths as serverId, an underscore, missionId, the platform separator, then the file
 * name; for example "a", 3 and "r" give "a_3/r" on Unix.
 */
package com.dalrevo.android.model.mission.io

import java.io.File

data class RoutePath(val serverId: String, val missionId: Int, val routeFileName: String) {

    fun getPath(): String = getMissionFolder() + routeFileName
    fun getMissionFolder(): String = "$serverId${'_'}$missionId${File.separator}"
}
