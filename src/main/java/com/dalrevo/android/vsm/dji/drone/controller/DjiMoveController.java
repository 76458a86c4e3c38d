/*
 * Drives an aircraft through virtual-stick commands: a move request stores roll, pitch, yaw and
 * vertical velocities, and a single-thread scheduler resends them every 150 ms until a zero
 * command has been sent or a critical request times out. controlData, future and actionTimestamp
 * are touched only on that worker thread, to which move hands its work. A key group listens to two
 * flight-controller keys and keeps the enabled and available flags current through onValueChange.
 * Until setUpKeyListeners runs and values arrive, both flags stay false; tearDownKeyListeners
 * resets them.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.drone.MoveController;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import dji.common.error.DJIError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DjiMoveController implements MoveController, DjiSdkKeyGroup.Listener {

    /**
     * Interval between resends of the current command while it is non-zero.
     */
    public static final long REPEAT_PERIOD_MS = 150L;
    /**
     * A critical move stops being resent once this much time has passed since its move call;
     * non-critical moves never time out.
     */
    public static final long TIMEOUT_MS = 3000L;

    public static final float MAX_ANGULAR_VELOCITY = 60f; // Max angular velocity in yaw
    public static final float MAX_HORIZONTAL_VELOCITY = 10f; // Max horizontal velocity (pitch or roll)
    public static final float MAX_VERTICAL_VELOCITY = 2f; // Max vertical velocity (throttle)

    /**
     * Static, so one thread serves every instance and all their moves run one after another.
     */
    private static final MyScheduledExecutorService WORKER =
            ThreadUtils.newSingleThreadScheduledExecutor(null, DjiMoveController.class);

    private static DJIKey CONTROL_ACTION_KEY =
            FlightControllerKey.create(FlightControllerKey.SEND_VIRTUAL_STICK_FLIGHT_CONTROL_DATA);

    /**
     * Parallel to EXPECTED_TYPES: each key's value is expected to have the type at the same index,
     * which onValueChange relies on when casting.
     */
    private static final String[] KEYS = new String[] {
            FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED,
            FlightControllerKey.IS_VIRTUAL_STICK_CONTROL_MODE_AVAILABLE,
    };

    private static final Class<?>[] EXPECTED_TYPES = new Class<?>[] {
            Boolean.class,
            Boolean.class,
    };

    /**
     * Last command; null when no move is pending or once a zero command has been sent.
     */
    private FlightControlData controlData;
    /**
     * Pending send on WORKER, cancelled and replaced by each move call.
     */
    private ScheduledFuture<?> future;

    /**
     * Success is ignored and failure only logged, so a rejected command is still resent on the
     * next tick.
     */
    private final ActionCallback moveActionCallback = new ActionCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(DJIError djiError) {
            Timber.e("move onFailure %s", djiError.getDescription());
        }
    };

    private final Runnable moveTask = this::moveTask;

    /**
     * Time of the last critical move, or Long.MAX_VALUE for a non-critical one; now minus
     * Long.MAX_VALUE is negative, so the timeout check never fires.
     */
    private long actionTimestamp = 0;
    private boolean enabled = false;
    private boolean available = false;

    /**
     * Keys are created as flight-controller keys; value changes and failures come back through
     * this class's listener methods.
     */
    private final DjiSdkKeyGroup keyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
        @Override
        public DJIKey create(String key) {
            return FlightControllerKey.create(key);
        }
    };

    public void setUpKeyListeners() {
        // Tears down first so repeated setup does not stack listeners, and resets the flags until
        // fresh values arrive.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Without a key manager the listeners stay torn down and both flags remain false.
        if (keyManager == null)
            return;
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        keyGroup.setUpKeyListeners(keyManager);
    }

    public void tearDownKeyListeners() {
        keyGroup.tearDownKeyListeners();
        enabled = false;
        available = false;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void enable(boolean enable, RunnableWithArg<Throwable> resultCb) {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Returns without calling resultCb, so a caller waiting on it gets no answer here.
        if (keyManager == null) {
            Timber.e("KeyManager == null");
            return;
        }
        Timber.i("enable = %s", enable);
        // The enabled flag is not changed here; it follows only when the key listener reports the
        // new value.
        keyManager.setValue(keyGroup.findKey(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED), enable, new SetCallback() {
            @Override
            public void onSuccess() {
                Timber.i("enable onSuccess");
                if (resultCb != null)
                    resultCb.run(null);
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.e("enable onFailure %s", djiError.getDescription());
                if (resultCb != null)
                    resultCb.run(DJIErrorKt.asException(djiError));
            }
        });
    }

    @Override
    public void move(float pitch, float roll, float yaw, float vertical, boolean critical) {
        WORKER.submit(() -> {
            Timber.i("move... pitch: %.1f, roll: %.1f, yaw: %.1f, vertical: %.1f (enabled: %b, available: %b)",
                    pitch, roll, yaw, vertical, enabled, available);
            if (future != null) {
                // This lambda runs on WORKER, so no send is running now; cancelling the pending
                // one keeps a single repeat chain alive.
                future.cancel(false);
                future = null;
            }
            // Example: a critical move at time T is sent at T, T+150 ms and so on up to T+3000 ms,
            // about 21 sends, and the tick at T+3150 ms stops unless move is called again.
            actionTimestamp = critical ? System.currentTimeMillis() : Long.MAX_VALUE;

            // Ignore empty move(0, 0, 0, 0) while controlData == null
            if (pitch == 0 && roll == 0 && vertical == 0 && yaw == 0 && controlData == null)
                return;

            // A non-zero command, or the first zero command after motion, is stored and sent at
            // once so the aircraft also receives the stop.
            controlData = new FlightControlData(roll, pitch, yaw, vertical);
            future = WORKER.schedule(moveTask, 0L, TimeUnit.MILLISECONDS);
        });
    }

    @Override
    public void stop() {
        // Critical, so it refreshes the timestamp; being all zeros it is sent once, or ignored if
        // nothing is moving.
        move(0f, 0f, 0f, 0f, true);
    }

    private void moveTask() {
        FlightControlData controlData = this.controlData;
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Returning here ends the repeat chain, since nothing reschedules.
        if (keyManager == null || controlData == null) {
            Timber.e("moveTask - KeyManager == null");
            return;
        }

        // Cancel overdue move
        if (System.currentTimeMillis() - actionTimestamp > TIMEOUT_MS) {
            Timber.w("moveTask - TIMEOUT_MS - connection lost - move canceled");
            return;
        }

        // Velocity control in the aircraft's body frame: pitch and roll as horizontal velocities,
        // throttle as vertical velocity and yaw as angular velocity.
        keyManager.performAction(CONTROL_ACTION_KEY, moveActionCallback,
                new Object[] {
                    controlData,
                    VerticalControlMode.VELOCITY,
                    RollPitchControlMode.VELOCITY,
                    YawControlMode.ANGULAR_VELOCITY,
                    FlightCoordinateSystem.BODY,
                    true
                });

        if (controlData.getPitch() == 0f
                && controlData.getRoll() == 0f
                && controlData.getVerticalThrottle() == 0f
                && controlData.getYaw() == 0f) {
            this.controlData = null;
            return; // all controlData fields are zero, which means that move has finished
        }

        // Runs on WORKER, so the next move call sees and cancels this new future.
        future = WORKER.schedule(moveTask, REPEAT_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    // DjiSdkKeyGroup.Listener

    @Override
    public void onValueChange(String key, Object newValue) {
        if (FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED.equals(key)) {
            // Cast straight to Boolean, matching EXPECTED_TYPES.
            enabled = (Boolean) newValue;
        } else if (FlightControllerKey.IS_VIRTUAL_STICK_CONTROL_MODE_AVAILABLE.equals(key)) {
            available = (Boolean) newValue;
        } else {
            // Only the two KEYS are expected; any other key goes to unhandledSwitch.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String error) {
        // Failures are only logged; the flags keep their last values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, error));
    }
}
