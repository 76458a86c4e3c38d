package com.dalrevo.android.vsm.drone;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.common.auxiliary.RunnableWithArg;

/**
 * Camera commands of the aircraft: photo series by time during missions, SD card format and the
 * camera (gimbal) attitude.
 */
public interface CameraController {

    /**
     * Formats the SD card of the given camera, so the media on it is lost.
     */
    void formatSd(Camera camera);

    /**
     * Stops a running series; does nothing when none runs.
     */
    void stopSeriesIfNeeded();

    /**
     * Unlike startSeriesIfNeeded, this does not check whether the same series already runs.
     */
    void startSeries(CameraSeriesTime action);

    /**
     * Starts the series only when it is not the one already running.
     */
    void startSeriesIfNeeded(CameraSeriesTime action);

    /**
     * On success, successCallback gets a string; on failure, failCallback gets the error.
     */
    void cameraAttitude(RunnableWithArg<String> successCallback,
                        RunnableWithArg<Throwable> failCallback,
                        CameraAttitude action);
}
