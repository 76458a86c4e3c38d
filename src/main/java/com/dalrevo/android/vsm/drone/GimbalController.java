package com.dalrevo.android.vsm.drone;

import com.dalrevo.android.model.type.AngleType;

/**
 * Gimbal of the main camera. Angles are in degrees; a null axis is left as it is.
 */
public interface GimbalController {

    /**
     * Told of the result: error 0 and an empty description on success.
     */
    interface ResultCallback {
        void onResult(int error, String description);
    }

    /**
     * Null axes keep their angle: rotate(-90f, null, null, type) moves only the pitch.
     */
    void rotate(Float pitch, Float yaw, Float roll, AngleType angleType);

    /**
     * Rotates at the given speeds (each from -1 to 1 of the gimbal's top speed) until
     * {@link #stopRotation()}.
     */
    void startRotation(float pitch, float yaw, float roll);

    /**
     * Ends a rotation begun by startRotation.
     */
    void stopRotation();

    /**
     * The callback gets error 0 when the gimbal is back at its default attitude.
     */
    void reset(ResultCallback callback);

    /**
     * The gimbal keeps its heading and horizon with the aircraft (first-person view).
     */
    void setFPVMode(ResultCallback callback);

    /**
     * The gimbal's yaw follows the aircraft's heading.
     */
    void setYAWMode(ResultCallback callback);
}
