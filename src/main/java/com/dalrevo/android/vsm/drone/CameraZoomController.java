package com.dalrevo.android.vsm.drone;

import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection;
import com.dalrevo.android.vsm.dji.drone.controller.camera.ListenerSupportChange;
import com.dalrevo.android.vsm.dji.drone.controller.camera.ListenerValuesChange;

/**
 * Zoom of the main camera: continuous zoom, a set focal length and tap zoom. Focal lengths are in
 * tenths of a millimetre, as the camera reports them.
 */
public interface CameraZoomController {

    /**
     * A single value listener is set, and getListener returns it. Support listeners are added and
     * removed one by one.
     */
    void setValueChangeListener(ListenerValuesChange listenerValuesChange);

    ListenerValuesChange getListener();

    void subscribeForSupportChange(ListenerSupportChange listenerSupportChange);

    void unsubscribeForSupportChange(ListenerSupportChange listenerSupportChange);

    void updateFocalLength();

    boolean isSupported();

    /**
     * absoluteSpeed is a magnitude; direction says which way to zoom.
     */
    void startContinuousZoom(double absoluteSpeed, ZoomDirection direction);

    void stopContinuousZoom();

    /**
     * Takes tenths of a millimetre: 240 sets 24 mm.
     */
    void setZoom(int focalLength);

    void resetOpticalZoom();

    /**
     * x and y are the target's place in the picture, each from 0 to 1.
     */
    void tapZoomAtTarget(float x, float y);

    /**
     * This and the two getters below use tenths of a millimetre.
     */
    int getZoomMaxFocalLength();

    int getZoomMinFocalLength();

    int getZoomCurrentFocalLength();

    boolean isTapZoomSupported();

    boolean isTapZoomEnabled();
}
