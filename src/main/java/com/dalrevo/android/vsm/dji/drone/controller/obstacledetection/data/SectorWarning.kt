/*
 * Warning levels with numeric codes; fromDji maps the DJI warning enum by matching constant names.
 */
package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data

import dji.common.flightcontroller.ObstacleDetectionSectorWarning

enum class SectorWarning(val i: Int) {
    LEVEL_1(0),
    LEVEL_2(1),
    LEVEL_3(2),
    LEVEL_4(3),
    LEVEL_5(4),
    LEVEL_6(5),
    INVALID(0xF),
    UNKNOWN(0xFF);
    companion object {
        fun fromDji(level: ObstacleDetectionSectorWarning): SectorWarning {
           // Throws IllegalArgumentException if a DJI level name has no constant here.
           return valueOf(level.name)
        }
    }
}
