/*
 * Three preset kinds stored in CameraPresetDto.presetType.
 */
package com.dalrevo.android.model.camera;

public enum CameraPresetType {
    AUTO,
    PREDEFINED,
    MANUAL
}
