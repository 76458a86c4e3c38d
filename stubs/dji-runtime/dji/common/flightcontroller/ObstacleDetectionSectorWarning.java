// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.ObstacleDetectionSectorWarning.
package dji.common.flightcontroller;

public enum ObstacleDetectionSectorWarning {
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, INVALID, UNKNOWN
}
