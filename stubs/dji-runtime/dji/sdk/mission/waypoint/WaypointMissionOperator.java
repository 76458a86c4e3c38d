// Run-time stand-in for the DJI SDK's dji.sdk.mission.waypoint.WaypointMissionOperator: loads a
// mission (checking it), uploads it waypoint by waypoint, starts, pauses, resumes and stops it,
// and reports each step to its listeners. A started mission advances one waypoint per
// standInReachNextWaypoint() call (the stand-in aircraft flies there), which
// standin.dji.StandInMissionFlight makes once a period while the mission executes; after the last
// one the mission finishes.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecuteState;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInMissionFlight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the SDK, where the aircraft flies the uploaded mission by itself and carries out the
 * actions at each waypoint, nothing moves here between standInReachNextWaypoint calls and waypoint
 * actions are never run. Execution events carry only MOVING, FINISHED_ACTION or PAUSED as their
 * execute state.
 */
public class WaypointMissionOperator {
    private final List<WaypointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private WaypointMissionState state = WaypointMissionState.READY_TO_UPLOAD;
    private WaypointMission loadedMission;
    private float autoFlightSpeed;
    private int targetWaypointIndex;

    public WaypointMissionOperator() {
    }

    public void addListener(WaypointMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public synchronized WaypointMissionState getCurrentState() {
        return state;
    }

    public synchronized WaypointMission getLoadedMission() {
        return loadedMission;
    }

    public synchronized void clearMission() {
        if (state != WaypointMissionState.EXECUTING && state != WaypointMissionState.EXECUTION_PAUSED) {
            loadedMission = null;
            state = WaypointMissionState.READY_TO_UPLOAD;
        }
    }

    /** Null when the mission is valid and loaded. */
    public synchronized DJIError loadMission(WaypointMission mission) {
        if (mission == null) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        if (state == WaypointMissionState.EXECUTING || state == WaypointMissionState.EXECUTION_PAUSED) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        final DJIError error = mission.checkParameters();
        if (error != null) {
            return error;
        }
        loadedMission = mission;
        autoFlightSpeed = mission.getAutoFlightSpeed();
        state = WaypointMissionState.READY_TO_UPLOAD;
        return null;
    }

    public void uploadMission(CommonCallbacks.CompletionCallback callback) {
        final WaypointMission mission;
        synchronized (this) {
            mission = loadedMission;
            if (mission == null || state != WaypointMissionState.READY_TO_UPLOAD) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            state = WaypointMissionState.UPLOADING;
        }
        // Unlike the SDK, whose upload goes out to the aircraft and reports over time, the
        // callback and every upload event come on the caller's thread before uploadMission
        // returns.
        callback.onResult(null);
        final int count = mission.getWaypointCount();
        for (int i = 0; i < count; i++) {
            final WaypointUploadProgress progress = new WaypointUploadProgress();
            progress.isSummaryUploaded = true;
            progress.uploadedWaypointIndex = i;
            progress.totalWaypointCount = count;
            raiseUpload(WaypointMissionState.UPLOADING, WaypointMissionState.UPLOADING, progress);
        }
        synchronized (this) {
            state = WaypointMissionState.READY_TO_EXECUTE;
        }
        final WaypointUploadProgress done = new WaypointUploadProgress();
        done.isSummaryUploaded = true;
        done.uploadedWaypointIndex = count - 1;
        done.totalWaypointCount = count;
        raiseUpload(WaypointMissionState.UPLOADING, WaypointMissionState.READY_TO_EXECUTE, done);
    }

    /** Starts an uploaded mission; the aircraft must be connected and its motors able to start. */
    public void startMission(CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (state != WaypointMissionState.READY_TO_EXECUTE || aircraft() == null) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            state = WaypointMissionState.EXECUTING;
            targetWaypointIndex = 0;
        }
        callback.onResult(null);
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onExecutionStart();
        }
        raiseExecution(WaypointMissionState.READY_TO_EXECUTE, WaypointMissionState.EXECUTING, false);
        StandInMissionFlight.start(this::standInReachNextWaypoint);
    }

    public void pauseMission(CommonCallbacks.CompletionCallback callback) {
        changeExecution(WaypointMissionState.EXECUTING, WaypointMissionState.EXECUTION_PAUSED, callback);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback callback) {
        changeExecution(WaypointMissionState.EXECUTION_PAUSED, WaypointMissionState.EXECUTING, callback);
    }

    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (state != WaypointMissionState.EXECUTING && state != WaypointMissionState.EXECUTION_PAUSED) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            state = WaypointMissionState.READY_TO_UPLOAD;
        }
        StandInMissionFlight.stop();
        callback.onResult(null);
        finish(null);
    }

    public void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (state != WaypointMissionState.EXECUTING || Math.abs(speed) > WaypointMission.MAX_FLIGHT_SPEED) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            autoFlightSpeed = speed;
        }
        callback.onResult(null);
    }

    // ---- stand-in hooks (not SDK members) ----

    public synchronized float standInAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    /**
     * Flies the stand-in aircraft to the next waypoint of the running mission and reports it
     * reached, then heading for the one after; returns false when no mission is executing.
     */
    public boolean standInReachNextWaypoint() {
        final Waypoint waypoint;
        synchronized (this) {
            if (state != WaypointMissionState.EXECUTING) {
                return false;
            }
            waypoint = loadedMission.getWaypointList().get(targetWaypointIndex);
        }
        final Aircraft aircraft = aircraft();
        if (aircraft != null && aircraft.getFlightController() != null) {
            // The SDK's aircraft flies to the waypoint at the auto flight speed and keeps to the
            // mission's heading and path modes. Here autoFlightSpeed is not passed, and the move
            // is whatever standInMoveTo does with the waypoint's coordinate and altitude.
            aircraft.getFlightController().standInMoveTo(waypoint.coordinate.getLatitude(),
                    waypoint.coordinate.getLongitude(), waypoint.altitude);
        }
        raiseExecution(WaypointMissionState.EXECUTING, WaypointMissionState.EXECUTING, true);
        final boolean last;
        synchronized (this) {
            targetWaypointIndex++;
            last = targetWaypointIndex >= loadedMission.getWaypointCount();
            // Unlike the SDK, the mission's finished action, such as going home, is not flown. The
            // mission just ends here and must be uploaded again before another start.
            if (last) {
                state = WaypointMissionState.READY_TO_UPLOAD;
            }
        }
        if (last) {
            finish(null);
        } else {
            raiseExecution(WaypointMissionState.EXECUTING, WaypointMissionState.EXECUTING, false);
        }
        return true;
    }

    public synchronized void standInReset() {
        listeners.clear();
        state = WaypointMissionState.READY_TO_UPLOAD;
        loadedMission = null;
    }

    private void changeExecution(WaypointMissionState from, WaypointMissionState to, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (state != from) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            state = to;
        }
        if (to == WaypointMissionState.EXECUTING) {
            StandInMissionFlight.start(this::standInReachNextWaypoint);
        } else {
            StandInMissionFlight.stop();
        }
        callback.onResult(null);
        raiseExecution(from, to, false);
    }

    private void finish(DJIError error) {
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onExecutionFinish(error);
        }
    }

    private void raiseUpload(WaypointMissionState previous, WaypointMissionState current, WaypointUploadProgress progress) {
        final WaypointMissionUploadEvent event = new WaypointMissionUploadEvent(previous, current, progress, null);
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onUploadUpdate(event);
        }
    }

    private void raiseExecution(WaypointMissionState previous, WaypointMissionState current, boolean reached) {
        final WaypointExecutionProgress progress = new WaypointExecutionProgress();
        synchronized (this) {
            progress.targetWaypointIndex = targetWaypointIndex;
            progress.totalWaypointCount = loadedMission.getWaypointCount();
        }
        progress.isWaypointReached = reached;
        progress.executeState = current == WaypointMissionState.EXECUTION_PAUSED
                ? WaypointMissionExecuteState.PAUSED
                : reached ? WaypointMissionExecuteState.FINISHED_ACTION : WaypointMissionExecuteState.MOVING;
        final WaypointMissionExecutionEvent event = new WaypointMissionExecutionEvent(previous, current, progress, null);
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onExecutionUpdate(event);
        }
    }

    private static Aircraft aircraft() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? (Aircraft) product : null;
    }
}
