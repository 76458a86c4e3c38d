/*
 * Group of camera presets that is serialized as a whole by CameraPresetUtils.
 */
package com.dalrevo.android.model.camera;

import java.util.ArrayList;
import java.util.List;

public class CameraPresetGroupDto {
    public List<CameraPresetDto> cameraPresets;

    public CameraPresetGroupDto() {
    }

    public void add(CameraPresetDto cameraPresetDto) {
        // The list is created on the first add, so a new group has a null list and readers must
        // allow for that.
        if (cameraPresets == null) {
            cameraPresets = new ArrayList<>();
        }

        cameraPresets.add(cameraPresetDto);
    }
}
