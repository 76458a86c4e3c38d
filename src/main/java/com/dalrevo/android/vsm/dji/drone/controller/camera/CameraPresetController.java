/*
 * Declares how callers read the stored camera presets, apply one, and read back the last applied
 * one. A nested provider interface loads and saves presets asynchronously through callbacks.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.vsm.dji.drone.model.CameraPreset;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import java.util.List;

public interface CameraPresetController {

    List<CameraPreset> getUserCameraPresets();

    void pushCameraPreset(CameraPreset cameraToSet);

    CameraPreset getSelectedCameraPreset();

    interface CameraPresetsProvider {

        void loadCameraPresets(RunnableWithArg<List<CameraPreset>> callback);

        void saveCameraPresets(CameraPreset cameraPresetToSave, RunnableWithArg<Boolean> callback);
    }
}
