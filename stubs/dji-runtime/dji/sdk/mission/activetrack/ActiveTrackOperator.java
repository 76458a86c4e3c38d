// Run-time stand-in for the DJI SDK's dji.sdk.mission.activetrack.ActiveTrackOperator: tracks a
// target on the camera view while the stand-in aircraft flies. A drawn rectangle is tracked at
// once; around a tapped point the aircraft proposes a target and waits for it to be accepted or
// rejected. In the spotlight modes only the camera follows the target, else the aircraft does.
// Each change of state goes to the listeners with the tracked target.
package dji.sdk.mission.activetrack;

import android.graphics.RectF;

import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiveTrackOperator {
    /** Side of the target proposed around a tapped point, as a fraction of the view. */
    private static final float PROPOSED_TARGET_SIZE = 0.1f;

    private final List<ActiveTrackMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private ActiveTrackState state = ActiveTrackState.IDLE;
    private ActiveTrackMode mode;
    private RectF target;

    public ActiveTrackOperator() {
    }

    public void addListener(ActiveTrackMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActiveTrackMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public synchronized ActiveTrackState getCurrentState() {
        return aircraft() == null ? ActiveTrackState.DISCONNECTED : state;
    }

    /** Needs a flying aircraft, no target yet and a rectangle (or point) inside the view. */
    public void startTracking(ActiveTrackMission mission, CommonCallbacks.CompletionCallback callback) {
        final ActiveTrackMissionEvent event;
        synchronized (this) {
            final Aircraft aircraft = aircraft();
            final RectF rect = mission == null ? null : mission.getTargetRect();
            final DJIError error = aircraft == null ? DJIError.COMMON_DISCONNECTED
                    : !aircraft.getFlightController().getState().isFlying() || state != ActiveTrackState.IDLE ? DJIError.COMMON_EXECUTION_FAILED
                    : rect == null || !inView(rect.left) || !inView(rect.top) || !inView(rect.right) || !inView(rect.bottom) ? DJIError.COMMON_PARAM_INVALID
                    : null;
            if (error != null) {
                callback.onResult(error);
                return;
            }
            mode = mission.getMode();
            if (rect.right > rect.left && rect.bottom > rect.top) {
                event = change(following(), ActiveTrackTargetState.TRACKING_WITH_HIGH_CONFIDENCE, new RectF(rect));
            } else {
                final float half = PROPOSED_TARGET_SIZE / 2;
                event = change(ActiveTrackState.WAITING_FOR_CONFIRMATION, ActiveTrackTargetState.WAITING_FOR_CONFIRMATION,
                        new RectF(Math.max(0, rect.left - half), Math.max(0, rect.top - half),
                                Math.min(1, rect.left + half), Math.min(1, rect.top + half)));
            }
        }
        // The callback and the listeners run on the caller's thread before this returns, unlike
        // the SDK, which answers once the aircraft has replied.
        callback.onResult(null);
        tell(event);
    }

    public void acceptConfirmation(CommonCallbacks.CompletionCallback callback) {
        final ActiveTrackMissionEvent event;
        synchronized (this) {
            if (state != ActiveTrackState.WAITING_FOR_CONFIRMATION) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            event = change(following(), ActiveTrackTargetState.TRACKING_WITH_HIGH_CONFIDENCE, target);
        }
        callback.onResult(null);
        tell(event);
    }

    public void rejectConfirmation(CommonCallbacks.CompletionCallback callback) {
        final ActiveTrackMissionEvent event;
        synchronized (this) {
            if (state != ActiveTrackState.WAITING_FOR_CONFIRMATION) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            event = change(ActiveTrackState.IDLE, null, null);
        }
        callback.onResult(null);
        tell(event);
    }

    public void stopTracking(CommonCallbacks.CompletionCallback callback) {
        final ActiveTrackMissionEvent event;
        synchronized (this) {
            if (state == ActiveTrackState.IDLE) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            event = change(ActiveTrackState.IDLE, null, null);
        }
        callback.onResult(null);
        tell(event);
    }

    private ActiveTrackState following() {
        return mode == ActiveTrackMode.SPOTLIGHT || mode == ActiveTrackMode.SPOTLIGHT_PRO
                ? ActiveTrackState.ONLY_CAMERA_FOLLOWING : ActiveTrackState.AIRCRAFT_FOLLOWING;
    }

    /** The new state and target (none: no target state); the event that tells of the change. */
    private ActiveTrackMissionEvent change(ActiveTrackState newState, ActiveTrackTargetState targetState, RectF newTarget) {
        final ActiveTrackState previous = state;
        state = newState;
        target = newTarget;
        return new ActiveTrackMissionEvent(previous, newState, null, targetState == null ? null
                : new ActiveTrackTrackingState.Builder().state(targetState).targetRect(new RectF(newTarget)).build());
    }

    private void tell(ActiveTrackMissionEvent event) {
        for (ActiveTrackMissionOperatorListener listener : listeners) {
            listener.onUpdate(event);
        }
    }

    private static boolean inView(float fraction) {
        return fraction >= 0 && fraction <= 1;
    }

    private static Aircraft aircraft() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? (Aircraft) product : null;
    }
}
