/*
 * Holds a waypoint mission's settings and its ordered waypoints, and turns them into the DJI SDK's
 * WaypointV2Mission. A nested Builder collects the settings and waypoints and is the only way to
 * reach the private constructor. toDjiObject copies each mission setting into a DJI builder, then
 * converts and adds every waypoint in list order.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2Mission as DjiWaypointV2Mission

class WaypointV2Mission private constructor(
    val maxFlightSpeed: Float = 0f,
    val waypoints: MutableList<WaypointV2> = ArrayList(),
    val autoFlightSpeed: Float = 0f,
    val finishedAction: WaypointV2MissionTypes.MissionFinishedAction =
        WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION,
    val exitMissionOnRCSignalLostEnabled: Boolean = false,
    val gotoFirstWaypointMode: WaypointV2MissionTypes.MissionGotoWaypointMode =
        WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY,
    val repeatTimes: Int = 0,
    val missionID: Long = 0L,
)  {

    /**
     * waypointList and waypointCount both read the same list the constructor received, so any
     * change made through waypointList is seen by waypointCount and by toDjiObject.
     */
    val waypointList: MutableList<WaypointV2>
        get() = waypoints

    val waypointCount: Int
        get() = waypoints.size

    /**
     * Mission settings are sent as they are, even when zero, unlike the per-waypoint speeds, which
     * WaypointV2 skips when they are not positive.
     */
    fun toDjiObject(): DjiWaypointV2Mission {
        val missionBuilder = DjiWaypointV2Mission.Builder()

        missionBuilder.setMaxFlightSpeed(maxFlightSpeed)
        missionBuilder.setAutoFlightSpeed(autoFlightSpeed)
        missionBuilder.setFinishedAction(finishedAction.toDji())
        missionBuilder.setExitMissionOnRCSignalLostEnabled(exitMissionOnRCSignalLostEnabled)
        missionBuilder.setGotoFirstWaypointMode(gotoFirstWaypointMode.toDji())
        missionBuilder.setRepeatTimes(repeatTimes)
        missionBuilder.setMissionID(missionID)

        // Waypoints are added in list order, so the DJI mission keeps the order of the addWaypoint
        // calls.
        waypoints.forEach {
            missionBuilder.addWaypoint(it.toDjiObject())
        }

        return missionBuilder.build()
    }

    class Builder {
        var maxFlightSpeed: Float = 0f
        var autoFlightSpeed: Float = 0f
        var finishedAction: WaypointV2MissionTypes.MissionFinishedAction =
            WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION
        var gotoFirstWaypointMode: WaypointV2MissionTypes.MissionGotoWaypointMode =
            WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY
        var exitMissionOnRCSignalLostEnabled = false
        var repeatTimes = 0
        var missionID = 0L
        var waypoints: MutableList<WaypointV2> = ArrayList()

        fun addWaypoint(wp: WaypointV2) {
            waypoints.add(wp)
        }

        /**
         * The built mission receives the Builder's own list, not a copy. Calling addWaypoint after
         * build therefore also changes that mission and any later mission built from this Builder.
         */
        fun build() = WaypointV2Mission(
            maxFlightSpeed = maxFlightSpeed,
            autoFlightSpeed = autoFlightSpeed,
            finishedAction = finishedAction,
            exitMissionOnRCSignalLostEnabled = exitMissionOnRCSignalLostEnabled,
            gotoFirstWaypointMode = gotoFirstWaypointMode,
            repeatTimes = repeatTimes,
            missionID = missionID,
            waypoints = waypoints
        )
    }
}
