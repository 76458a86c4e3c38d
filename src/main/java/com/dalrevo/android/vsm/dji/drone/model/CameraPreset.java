/*
 * Holds a named camera preset whose exposure and white-balance settings each stay null until a
 * chained setter assigns them, and converts presets to and from their DTO form. Going out, each
 * enum setting is stored in the DTO as its constant name and the color temperature is copied as
 * is. Coming back, each non-null name is turned back into its constant with valueOf. The group
 * helpers apply the single-preset conversions to each element in turn.
 */
package com.dalrevo.android.vsm.dji.drone.model;

import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;
import com.dalrevo.android.model.camera.CameraPresetDto;
import com.dalrevo.android.model.camera.CameraPresetGroupDto;
import com.dalrevo.android.model.camera.CameraPresetType;

import java.util.ArrayList;
import java.util.List;

public class CameraPreset {
    public final String name;
    public final CameraPresetType presetType;
    /**
     * Every setting below starts as null, meaning the preset leaves that setting unspecified; the
     * converters keep that null on both sides.
     */
    public MeteringMode meteringMode = null;
    public ExposureMode exposureMode = null;
    public ISO iso = null;
    public Aperture aperture = null;
    public ShutterSpeed shutterSpeed = null;
    public ExposureCompensation exposureComp = null;
    public WhiteBalance.WhiteBalancePreset whiteBalance = null;
    /**
     * Boxed so that null can mark an unspecified temperature, which a primitive int could not
     * express.
     */
    public Integer colorTemp = null;

    public CameraPreset(String name, CameraPresetType presetType) {
        this.name = name;
        this.presetType = presetType;
    }

    public CameraPreset setMeteringMode(MeteringMode meteringMode) {
        this.meteringMode = meteringMode;
        return this;
    }

    public CameraPreset setExposureMode(ExposureMode exposureMode) {
        this.exposureMode = exposureMode;
        return this;
    }

    public CameraPreset setIso(ISO iso) {
        this.iso = iso;
        return this;
    }

    public CameraPreset setAperture(Aperture aperture) {
        this.aperture = aperture;
        return this;
    }

    public CameraPreset setShutterSpeed(ShutterSpeed shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
        return this;
    }

    public CameraPreset setExposureComp(ExposureCompensation exposureComp) {
        this.exposureComp = exposureComp;
        return this;
    }

    public CameraPreset setWhiteBalance(WhiteBalance.WhiteBalancePreset whiteBalance) {
        this.whiteBalance = whiteBalance;
        return this;
    }

    /**
     * Takes a primitive int, so this setter can only store a value and can never reset the field
     * to null.
     */
    public CameraPreset setColorTemp(int colorTemp) {
        this.colorTemp = colorTemp;
        return this;
    }

    /**
     * Each unset setting prints as "NULL" instead of failing. The preset type has no such check,
     * so it must be non-null before this is called.
     */
    public String toLogString() {
        return String.format("%s - %s (metering %s, exposure %s, iso %s, aperture %s, shutter %s, exposure %s, wb %s, color %s)",
                this.name,
                this.presetType.name(),
                this.meteringMode == null ? "NULL" : this.meteringMode.name(),
                this.exposureMode == null ? "NULL" : this.exposureMode.name(),
                this.iso == null ? "NULL" : this.iso.name(),
                this.aperture == null ? "NULL" : this.aperture.name(),
                this.shutterSpeed == null ? "NULL" : this.shutterSpeed.name(),
                this.exposureComp == null ? "NULL" : this.exposureComp.name(),
                this.whiteBalance == null ? "NULL" : this.whiteBalance.name(),
                this.colorTemp == null ? "NULL" : "" + this.colorTemp);
    }

    /**
     * A null preset gives a null DTO. Unset settings stay null rather than becoming a placeholder
     * name, which lets fromCameraPresetDto restore them as unset.
     */
    public static CameraPresetDto toCameraPresetDto(CameraPreset cameraPreset) {
        if (cameraPreset == null) return null;

        CameraPresetDto cameraPresetDto = new CameraPresetDto();

        cameraPresetDto.name = cameraPreset.name;
        cameraPresetDto.presetType = cameraPreset.presetType;
        cameraPresetDto.meteringMode = cameraPreset.meteringMode == null ? null : cameraPreset.meteringMode.name();
        cameraPresetDto.exposureMode = cameraPreset.exposureMode == null ? null : cameraPreset.exposureMode.name();
        cameraPresetDto.iso = cameraPreset.iso == null ? null : cameraPreset.iso.name();
        cameraPresetDto.aperture = cameraPreset.aperture == null ? null : cameraPreset.aperture.name();
        cameraPresetDto.shutterSpeed = cameraPreset.shutterSpeed == null ? null : cameraPreset.shutterSpeed.name();
        cameraPresetDto.exposureComp = cameraPreset.exposureComp == null ? null : cameraPreset.exposureComp.name();
        cameraPresetDto.whiteBalance = cameraPreset.whiteBalance == null ? null : cameraPreset.whiteBalance.name();
        // Copied without conversion, so a missing temperature passes through as null.
        cameraPresetDto.colorTemp = cameraPreset.colorTemp;

        return cameraPresetDto;
    }

    public static CameraPresetGroupDto toCameraPresetGroup(List<CameraPreset> cameraPresets) {
        // A null or empty list gives null, not an empty group. Null elements are still passed on,
        // and toCameraPresetDto turns each into a null entry in the group.
        if (cameraPresets == null || cameraPresets.isEmpty()) return null;

        CameraPresetGroupDto cameraPresetGroup = new CameraPresetGroupDto();
        for (CameraPreset cameraPreset : cameraPresets) {
            cameraPresetGroup.add(toCameraPresetDto(cameraPreset));
        }

        return cameraPresetGroup;
    }

    public static CameraPreset fromCameraPresetDto(CameraPresetDto cameraPresetDto) {
        // Name and preset type are required, and a DTO missing either converts to null. Each
        // setting name must match a constant exactly, because valueOf throws
        // IllegalArgumentException for any other string, such as a name with different case.
        if (cameraPresetDto == null || cameraPresetDto.name == null || cameraPresetDto.presetType == null) return null;

        CameraPreset cameraPreset = new CameraPreset(cameraPresetDto.name, cameraPresetDto.presetType)
                .setMeteringMode(cameraPresetDto.meteringMode == null ? null : MeteringMode.valueOf(cameraPresetDto.meteringMode))
                .setExposureMode(cameraPresetDto.exposureMode == null ? null : ExposureMode.valueOf(cameraPresetDto.exposureMode))
                .setIso(cameraPresetDto.iso == null ? null : ISO.valueOf(cameraPresetDto.iso))
                .setAperture(cameraPresetDto.aperture == null ? null : Aperture.valueOf(cameraPresetDto.aperture))
                .setShutterSpeed(cameraPresetDto.shutterSpeed == null ? null : ShutterSpeed.valueOf(cameraPresetDto.shutterSpeed))
                .setExposureComp(cameraPresetDto.exposureComp == null ? null : ExposureCompensation.valueOf(cameraPresetDto.exposureComp))
                .setWhiteBalance(cameraPresetDto.whiteBalance == null ? null : WhiteBalance.WhiteBalancePreset.valueOf(cameraPresetDto.whiteBalance));
        // Assigned directly so that a missing color temperature stays null
        cameraPreset.colorTemp = cameraPresetDto.colorTemp;

        return cameraPreset;
    }

    public static List<CameraPreset> fromCameraPresetGroup(CameraPresetGroupDto cameraPresetGroupDto) {
        // A null group, a null list or an empty list all give null. Otherwise the result has one
        // entry per DTO, and a DTO rejected by fromCameraPresetDto stays in the list as a null
        // element instead of being dropped.
        if (cameraPresetGroupDto == null || cameraPresetGroupDto.cameraPresets == null || cameraPresetGroupDto.cameraPresets.isEmpty()) return null;

        List<CameraPreset> cameraPresets = new ArrayList<>();
        for (CameraPresetDto cameraPresetDto : cameraPresetGroupDto.cameraPresets) {
            // Callers iterating the result must allow for null elements, since this adds the
            // converted value without checking it.
            cameraPresets.add(fromCameraPresetDto(cameraPresetDto));
        }

        return cameraPresets;
    }
}
