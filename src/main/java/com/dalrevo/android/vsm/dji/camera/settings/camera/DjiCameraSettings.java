package com.dalrevo.android.vsm.dji.camera.settings.camera;

import dji.common.camera.CameraVideoStreamSource;
import dji.common.camera.SettingsDefinitions;

/**
 * The last known camera-wide values of a DJI camera, in SDK types, each with a flag telling
 * whether it has been received (the boxed values stay null until then).
 */
public class DjiCameraSettings
{
	/**
	 * Each value is paired with the flag after it. Set the flag together with the value, since
	 * readers go by the flag.
	 */
	public SettingsDefinitions.CameraMode cameraMode;
	public boolean cameraModeInited;

	public CameraVideoStreamSource activeSource;
	public boolean activeSourceInited;

	public SettingsDefinitions.PhotoAEBCount photoAEBCount;
	public boolean photoAEBCountInited;

	public SettingsDefinitions.PhotoBurstCount photoBurstCount;
	public boolean photoBurstCountInited;

	/**
	 * Unlike the other values, this one is held in the domain type rather than an SDK type.
	 */
	public com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode shootPhotoMode;
	public boolean shootPhotoModeInited;

	public SettingsDefinitions.PhotoTimeIntervalSettings photoTimeIntervalSettings;
	public boolean photoTimeIntervalSettingsInited;

	public Boolean isVideoRecording;
	public boolean isVideoRecordingInited;

	public Boolean isShootingSinglePhoto;
	public boolean isShootingSinglePhotoInited;

	public Boolean isShootingBurstPhoto;
	public boolean isShootingBurstPhotoInited;

	public Boolean isShootingIntervalPhoto;
	public boolean isShootingIntervalPhotoInited;

	public Boolean isStoringPhoto;
	public boolean isStoringPhotoInited;

	public Integer currentVideoRecordingTimeInSeconds;
	public boolean currentVideoRecordingTimeInSecondsInited;
}
