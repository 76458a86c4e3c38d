/*
 * Mutable holder for one camera preset's settings, with exposure values kept as strings and colour
 * temperature as a nullable Integer.
 */
package com.dalrevo.android.model.camera;

public class CameraPresetDto {
    public String name;
    public String whiteBalance;
    public Integer colorTemp;
    public String meteringMode;
    public String exposureMode;
    public String iso;
    public String shutterSpeed;
    public String aperture;
    public String exposureComp;
    public CameraPresetType presetType;

    public CameraPresetDto() {
    }
}
