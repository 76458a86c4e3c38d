/*
 * Declares the video settings a caller can change: resolution together with frame rate, file
 * format, and video standard, each reporting its result through a lens callback.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard;

public interface CameraVideoSettingsController {

    void setVideoResolutionAndFrameRate(ResolutionAndFrameRate resolution,
                                        Lens.Callback callback);

    void setVideoFileFormat(VideoFileFormat videoFormat, Lens.Callback callback);

    void setVideoStandard(VideoStandard videoStandard, Lens.Callback callback);
}
