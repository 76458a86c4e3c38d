/*
 * Wraps the list of sectors built from one obstacle reading.
 */
package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data

data class ObstacleDetectionData(
    val sectors: List<Sector>,
)
