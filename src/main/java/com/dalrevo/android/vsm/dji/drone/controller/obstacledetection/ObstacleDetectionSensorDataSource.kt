package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection

import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.ObstacleDetectionData
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.SectorWarning

/**
 * A source of obstacle distances around the aircraft; it hands each reading, as sectors, to the
 * listener.
 */
abstract class ObstacleDetectionSensorDataSource {
    /**
     * Null means no listener. Each source sets it through setDataEventListener.
     */
    protected var onDataEventListener: ((ObstacleDetectionData) -> Void?)? = null

    abstract fun setDataEventListener(listener: ((ObstacleDetectionData) -> Void?)?)

    companion object {
        /**
         * Nearer is more urgent: LEVEL_1 from 10 m on (no obstacle in range included), LEVEL_6 below
         * 1.5 m. No reading (0 or less) is INVALID.
         */
        @JvmStatic
        fun convertDistanceToWarning(distanceInMeters: Float): SectorWarning = when {
            // The bands are checked nearest first, so each upper bound is exclusive: 1.5 m itself
            // is LEVEL_5 and 10 m is LEVEL_1. NaN fails every comparison and lands on LEVEL_1.
            distanceInMeters <= 0f -> SectorWarning.INVALID
            distanceInMeters < 1.5f -> SectorWarning.LEVEL_6
            distanceInMeters < 3f -> SectorWarning.LEVEL_5
            distanceInMeters < 5f -> SectorWarning.LEVEL_4
            distanceInMeters < 7f -> SectorWarning.LEVEL_3
            distanceInMeters < 10f -> SectorWarning.LEVEL_2
            else -> SectorWarning.LEVEL_1
        }
    }
}
