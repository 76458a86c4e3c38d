package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection;

import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.ObstacleDetectionData;

import kotlin.jvm.functions.Function1;

/**
 * Hands the obstacle readings around the aircraft to one listener (null: none).
 */
public interface ObstacleDetectionController {
    /**
     * Replaces any earlier listener. Passing null stops delivery.
     */
    void setDataEventListener(Function1<ObstacleDetectionData, Void> listener);
}
