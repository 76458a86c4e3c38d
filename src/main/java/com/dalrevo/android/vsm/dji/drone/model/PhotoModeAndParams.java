/*
 * Groups a photo shooting mode with the burst count, AEB count and interval settings that go with
 * it. The constructor stores each argument as given, including nulls, and all four fields stay
 * public and mutable afterwards.
 */
package com.dalrevo.android.vsm.dji.drone.model;

import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;

public class PhotoModeAndParams {
	public ShootPhotoMode mode;
	public PhotoBurstCount burstCount;
	public PhotoAEBCount aebParam;
	public PhotoTimeIntervalSettings intervalParam;
	
	public PhotoModeAndParams(ShootPhotoMode mode, PhotoBurstCount burstCount, PhotoAEBCount aebParam,
			PhotoTimeIntervalSettings intervalParam) {
		super();
		this.mode = mode;
		this.burstCount = burstCount;
		this.aebParam = aebParam;
		this.intervalParam = intervalParam;
	}
}
