/*
 * Declares the photo settings a screen can change, split by target. The shooting mode and its
 * burst, exposure bracketing and interval parameters answer through a camera callback. Aspect
 * ratio and file format answer through a lens callback.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio;
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat;

/**
 * Applies photo settings to the main camera (shooting mode and its parameters) or to its active
 * lens (aspect ratio, file format).
 */
public interface CameraPhotoSettingsController {

    /**
     * The burst, bracketing and interval setters below take parameters for particular shooting
     * modes; the interface itself does not tie them to the mode that is currently set.
     */
    void setShootPhotoMode(ShootPhotoMode shootPhotoMode, Camera.Callback callback);

    void setPhotoBurstCount(PhotoBurstCount photoBurstCount, Camera.Callback callback);

    void setPhotoAebParam(PhotoAEBCount photoAEBCount, Camera.Callback callback);

    void setPhotoIntervalParam(PhotoTimeIntervalSettings photoIntervalSettings, Camera.Callback callback);

    /**
     * These last two answer through Lens.Callback rather than Camera.Callback, so callers need a
     * different callback type for them.
     */
    void setPhotoAspectRatio(PhotoAspectRatio aspectRatio, Lens.Callback callback);

    void setPhotoFileFormat(PhotoFileFormat photoFileFormat, Lens.Callback callback);
}
