/*
 * One angular slice, with its nearest obstacle distance in meters and its warning level.
 */
package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data

data class Sector(
    var index: Int = 0,
    val fromAngle: Int = 0,
    val toAngle: Int = 0,
    val distanceInMeters: Float = 0f,
    val warning: SectorWarning = SectorWarning.UNKNOWN,
)
