/*
 * Converts a preset group to and from JSON text with Gson, and maps empty input to empty output in
 * both directions.
 */
package com.dalrevo.android.model.camera;

import com.google.gson.Gson;

public final class CameraPresetUtils {

    private CameraPresetUtils() {
    }

    public static String toString(CameraPresetGroupDto cameraPresetGroupDto) {
        // A null group, a null list or an empty list all give "", and toCameraPresetGroup turns ""
        // back into null.
        if (cameraPresetGroupDto == null || cameraPresetGroupDto.cameraPresets == null || cameraPresetGroupDto.cameraPresets.isEmpty()) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(cameraPresetGroupDto);
    }

    public static CameraPresetGroupDto toCameraPresetGroup(String val) {
        if (val == null || val.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        // Malformed text makes Gson throw a runtime JsonParseException rather than return null.
        return gson.fromJson(val, CameraPresetGroupDto.class);
    }
}
