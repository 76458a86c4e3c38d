/*
 * Drives the aircraft's gimbal through the SDK key manager: absolute-angle rotations clamped to
 * the gimbal's known range, repeating speed rotations, reset, and mode changes. The current speed
 * rotation is held in speedRotation. startRotation replaces it and restarts the sendSpeedRotation
 * loop on the handler, and stopRotation clears it and drops any queued run. Commands go through
 * performAction or setMode. When the bridge reports no aircraft, both report the SDK's
 * disconnected error. Otherwise they turn the SDK callback into a code and description pair, where
 * 0 means success.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.os.Handler;

import com.dalrevo.android.model.dto.MinMaxInt;
import com.dalrevo.android.model.type.AngleType;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraZoomControllerDjiImpl;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.drone.GimbalController;

import dji.common.error.DJIError;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * The main gimbal through the SDK's gimbal keys. Speed rotation is sent again every
 * {@link #SPEED_ROTATION_PERIOD_MS} until it is stopped, at the speed set in the preferences,
 * slowed down by the camera's zoom so the picture moves alike at every focal length.
 */
public class GimbalControllerDjiImpl implements GimbalController {

    /**
     * With the self-reposting loop in sendSpeedRotation, a held rotation sends about ten ROTATE
     * actions per second.
     */
    private static final long SPEED_ROTATION_PERIOD_MS = 100;
    /**
     * Degrees per second at full stick.
     */
    private static final float MAX_ROTATION_SPEED = 90f;
    /**
     * Time of an absolute rotation, in seconds.
     */
    private static final double ABSOLUTE_ROTATION_TIME = 1.0;

    /**
     * Supplies the gimbal's pitch, yaw and roll ranges used for clamping. Its model may be null,
     * and then angles pass through unclamped.
     */
    private final VehicleModelContainer vehicleModelContainer;
    private final DroneBridge droneBridge;
    /**
     * Runs the resend loop; startRotation posts to it and stopRotation removes from it.
     */
    private final Handler handler;
    /**
     * Read for focal lengths so the speed can be scaled down as the zoom increases.
     */
    private final CameraZoomControllerDjiImpl cameraZoomController;
    /**
     * Holds the user's rotation speed coefficient, applied on each startRotation.
     */
    private final DjiVsmPrefs vsmPrefs;

    /**
     * The speed rotation being sent, or null when none is.
     */
    private Rotation speedRotation = null;
    /**
     * Reads the field once into a local, so a later null cannot reach the send. It reposts itself,
     * so the loop ends only when a run finds the field null or its post is removed. No callback is
     * passed, so failed resends go unreported.
     */
    private final Runnable sendSpeedRotation = new Runnable() {
        @Override
        public void run() {
            Rotation rotation = speedRotation;
            if (rotation == null) return;
            performAction(GimbalKey.ROTATE, null, rotation);
            handler.postDelayed(this, SPEED_ROTATION_PERIOD_MS);
        }
    };

    public GimbalControllerDjiImpl(
            VehicleModelContainer vehicleModelContainer,
            DroneBridge droneBridge,
            Handler handler,
            CameraZoomControllerDjiImpl cameraZoomController,
            DjiVsmPrefs vsmPrefs
    ) {
        this.vehicleModelContainer = vehicleModelContainer;
        this.droneBridge = droneBridge;
        this.handler = handler;
        this.cameraZoomController = cameraZoomController;
        this.vsmPrefs = vsmPrefs;
    }

    @Override
    public void rotate(Float pitch, Float yaw, Float roll, AngleType angleType) {
        // Any other angle type is logged and dropped without any SDK call.
        if (angleType != AngleType.ABSOLUTE_ANGLE) {
            Timber.w("Unsupported angle type %s", angleType);
            return;
        }
        // A null model makes every capability null, and toAngle then returns the requested angles
        // unchanged.
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Each axis left null becomes NO_ROTATION, so only the given axes move, over one second.
        Rotation rotation = new Rotation.Builder()
                .mode(RotationMode.ABSOLUTE_ANGLE)
                .pitch(toAngle(pitch, vehicleModel == null ? null : vehicleModel.gimbalAttitude.pitchCapability))
                .yaw(toAngle(yaw, vehicleModel == null ? null : vehicleModel.gimbalAttitude.yawCapability))
                .roll(toAngle(roll, vehicleModel == null ? null : vehicleModel.gimbalAttitude.rollCapability))
                .time(ABSOLUTE_ROTATION_TIME)
                .build();
        // The result is only logged; a nonzero code, including the disconnected code from
        // performAction, counts as failure.
        performAction(GimbalKey.ROTATE, (error, description) -> {
            if (error != 0) Timber.w("Gimbal rotation failed: %s", description);
        }, rotation);
    }

    /**
     * A null angle leaves the axis as it is; others are kept within the gimbal's range once known.
     */
    private static float toAngle(Float angle, MinMaxInt capability) {
        if (angle == null) return Rotation.NO_ROTATION;
        if (capability == null) return angle;
        // Example with pitch range -90 to 30: a request of 45 gives min(30, 45) = 30, and a
        // request of -120 gives max(-90, -120) = -90.
        return Math.max(capability.min, Math.min(capability.max, angle));
    }

    @Override
    public void startRotation(float pitch, float yaw, float roll) {
        // Example: coefficient 0.5 at ten times zoom gives 90 × 0.5 × 0.1 = 4.5 degrees per
        // second, so a pitch input of 0.5 turns at 2.25. The speed is fixed at this call, so a
        // zoom change while rotating takes effect only on the next call.
        float speed = MAX_ROTATION_SPEED * vsmPrefs.getGimbalRotationSpeedCoefficient() * zoomSpeedFactor();
        speedRotation = new Rotation.Builder()
                .mode(RotationMode.SPEED)
                .pitch(pitch * speed)
                .yaw(yaw * speed)
                .roll(roll * speed)
                .build();
        // Removing first keeps repeated startRotation calls from running several loops at once.
        // The new rotation is sent at once and then every period.
        handler.removeCallbacks(sendSpeedRotation);
        handler.post(sendSpeedRotation);
    }

    /**
     * The shortest focal length over the current one: 1 without zoom, 0.1 at ten times zoom.
     */
    private float zoomSpeedFactor() {
        if (!cameraZoomController.isSupported()) return 1f;
        int min = cameraZoomController.getZoomMinFocalLength();
        int current = cameraZoomController.getZoomCurrentFocalLength();
        // A non-positive minimum, or a current length at or below the minimum, yields 1, so the
        // factor never exceeds 1. Example: minimum 24 and current 240 give 0.1.
        if (min <= 0 || current <= min) return 1f;
        return (float) min / current;
    }

    @Override
    public void stopRotation() {
        // Runs starting after this return without sending or reposting; removeCallbacks drops the
        // one already queued.
        speedRotation = null;
        handler.removeCallbacks(sendSpeedRotation);
    }

    @Override
    public void reset(ResultCallback callback) {
        // Stopping first keeps the resend loop from sending speed rotations after the reset
        // command.
        stopRotation();
        performAction(GimbalKey.RESET_GIMBAL, callback);
    }

    @Override
    public void setFPVMode(ResultCallback callback) {
        setMode(GimbalMode.FPV, callback);
    }

    @Override
    public void setYAWMode(ResultCallback callback) {
        setMode(GimbalMode.YAW_FOLLOW, callback);
    }

    /**
     * Unlike performAction, the callback here must not be null; success is reported as 0 with an
     * empty description.
     */
    private void setMode(GimbalMode mode, ResultCallback callback) {
        KeyManager keyManager = getKeyManager();
        if (keyManager == null) {
            callback.onResult(DJIError.COMMON_DISCONNECTED.getErrorCode(), DJIError.COMMON_DISCONNECTED.getDescription());
            return;
        }
        keyManager.setValue(GimbalKey.create(GimbalKey.MODE), mode, new SetCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(0, "");
            }

            @Override
            public void onFailure(DJIError djiError) {
                callback.onResult(djiError.getErrorCode(), djiError.getDescription());
            }
        });
    }

    /**
     * The callback may be null; arguments go to the SDK action as given, such as the Rotation for
     * ROTATE.
     */
    private void performAction(String key, ResultCallback callback, Object... arguments) {
        KeyManager keyManager = getKeyManager();
        if (keyManager == null) {
            if (callback != null) {
                callback.onResult(DJIError.COMMON_DISCONNECTED.getErrorCode(), DJIError.COMMON_DISCONNECTED.getDescription());
            }
            return;
        }
        keyManager.performAction(GimbalKey.create(key), new ActionCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onResult(0, "");
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (callback != null) callback.onResult(djiError.getErrorCode(), djiError.getDescription());
            }
        }, arguments);
    }

    /**
     * Null while no aircraft is connected.
     */
    private KeyManager getKeyManager() {
        // The key manager is used only while the bridge has an aircraft, so callers see null and
        // report a disconnect otherwise.
        if (droneBridge.getAircraftInstance() == null) return null;
        return DJISDKManager.getInstance().getKeyManager();
    }
}
