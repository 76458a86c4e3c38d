package com.dalrevo.android.domain

import com.dalrevo.android.model.vehicle.VehicleModel

interface VehicleMission {
    /**
     * MissionLogger writes route files using the Json form.
     */
    enum class TextFormat {
        PlainText, Json
    }

    /**
     * If mission waypoints don't correspond vehicle specific
     * nature and contents, correct exception is thrown.
     */
    @Throws(VsmException::class)
    fun validateMission(vehicleModel: VehicleModel)

    /**
     * @return the number of mission waypoints
     */
    fun getWaypointCount(): Int

    fun getWaypointList(): List<VehicleWaypoint>

    /**
     * Text representation of the mission in the given format.
     */
    fun toString(format: TextFormat): String
}
