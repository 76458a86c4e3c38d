// The stand-in aircraft's waypoint V2 mission operator (no SDK class; the SDK's operator is an
// interface): loads a mission (2 waypoints at least), uploads it waypoint by waypoint, takes its
// actions, starts, interrupts, recovers and stops it, and reports each step to its listeners
// (each listener once, however often it is added). A started mission advances one waypoint per
// standInReachNextWaypoint() call, which StandInMissionFlight makes once a period while the
// mission executes; after the last one it finishes.
package standin.dji;

import dji.common.error.DJIWaypointV2Error;
import dji.common.mission.waypointv2.Action.ActionState;
import dji.common.mission.waypointv2.Action.ActionUploadEvent;
import dji.common.mission.waypointv2.Action.ActionUploadProgress;
import dji.common.mission.waypointv2.Action.WaypointV2Action;
import dji.common.mission.waypointv2.WaypointV2;
import dji.common.mission.waypointv2.WaypointV2ExecutionProgress;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionExecuteState;
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent;
import dji.common.mission.waypointv2.WaypointV2MissionState;
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent;
import dji.common.mission.waypointv2.WaypointV2UploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.waypoint.WaypointV2ActionListener;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mission state moves READY_TO_UPLOAD, then UPLOADING and READY_TO_EXECUTE on upload, then
 * EXECUTING on start, and back to READY_TO_UPLOAD on stop or after the last waypoint. Interrupt
 * and recover toggle between EXECUTING and INTERRUPTED. Each call checks and changes state under
 * this object's lock, then calls callbacks and listeners outside it. Upload finishes inside
 * uploadMission: one event per waypoint, then a READY_TO_EXECUTE event, all on the caller's thread
 * before it returns. Start and recover need an Aircraft product and hand standInReachNextWaypoint
 * to StandInMissionFlight, which interrupt and stop cancel.
 */
public final class StandInWaypointV2Operator implements WaypointV2MissionOperator {
    private static final DJIWaypointV2Error CANNOT_EXECUTE = DJIWaypointV2Error.MISSION_WAYPOINT_COMMAND_CANNOT_EXECUTE;

    private final CopyOnWriteArrayList<WaypointV2MissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<WaypointV2ActionListener> actionListeners = new CopyOnWriteArrayList<>();
    private WaypointV2MissionState state = WaypointV2MissionState.READY_TO_UPLOAD;
    private WaypointV2Mission loadedMission;
    private List<WaypointV2Action> loadedActions = Collections.emptyList();
    private float autoFlightSpeed;
    private int targetWaypointIndex;

    @Override
    public void addWaypointEventListener(WaypointV2MissionOperatorListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeWaypointListener(WaypointV2MissionOperatorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addActionListener(WaypointV2ActionListener listener) {
        actionListeners.addIfAbsent(listener);
    }

    @Override
    public void removeActionListener(WaypointV2ActionListener listener) {
        actionListeners.remove(listener);
    }

    @Override
    public void loadMission(WaypointV2Mission mission, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (mission == null || mission.getWaypointCount() < 2 || state == WaypointV2MissionState.EXECUTING
                    || state == WaypointV2MissionState.INTERRUPTED) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            loadedMission = mission;
            loadedActions = Collections.emptyList();
            autoFlightSpeed = mission.getAutoFlightSpeed();
            state = WaypointV2MissionState.READY_TO_UPLOAD;
        }
        callback.onResult(null);
    }

    @Override
    public void uploadMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        final WaypointV2Mission mission;
        synchronized (this) {
            mission = loadedMission;
            if (mission == null || state != WaypointV2MissionState.READY_TO_UPLOAD) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            state = WaypointV2MissionState.UPLOADING;
        }
        callback.onResult(null);
        final int count = mission.getWaypointCount();
        for (int i = 0; i < count; i++) {
            raiseUpload(WaypointV2MissionState.UPLOADING, i, count);
        }
        synchronized (this) {
            state = WaypointV2MissionState.READY_TO_EXECUTE;
        }
        raiseUpload(WaypointV2MissionState.READY_TO_EXECUTE, count - 1, count);
    }

    @Override
    public void uploadWaypointActions(List<WaypointV2Action> actions, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (state != WaypointV2MissionState.READY_TO_EXECUTE || actions == null) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            loadedActions = actions;
        }
        callback.onResult(null);
        final ActionUploadEvent event = new ActionUploadEvent() {
            public ActionState getPreviousState() {
                return ActionState.UPLOADING;
            }

            public ActionState getCurrentState() {
                return ActionState.READY_TO_EXECUTE;
            }

            public ActionUploadProgress getProgress() {
                return null;
            }

            public DJIWaypointV2Error getError() {
                return null;
            }
        };
        for (WaypointV2ActionListener listener : actionListeners) {
            listener.onUploadUpdate(event);
        }
    }

    @Override
    public void startMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (state != WaypointV2MissionState.READY_TO_EXECUTE || aircraft() == null) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            state = WaypointV2MissionState.EXECUTING;
            targetWaypointIndex = 0;
        }
        callback.onResult(null);
        for (WaypointV2MissionOperatorListener listener : listeners) {
            listener.onExecutionStart();
        }
        raiseExecution(false);
        StandInMissionFlight.start(this::standInReachNextWaypoint);
    }

    @Override
    public void interruptMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        change(WaypointV2MissionState.EXECUTING, WaypointV2MissionState.INTERRUPTED, callback);
    }

    @Override
    public void recoverMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        change(WaypointV2MissionState.INTERRUPTED, WaypointV2MissionState.EXECUTING, callback);
    }

    @Override
    public void stopMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (state != WaypointV2MissionState.EXECUTING && state != WaypointV2MissionState.INTERRUPTED) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            state = WaypointV2MissionState.READY_TO_UPLOAD;
        }
        StandInMissionFlight.stop();
        callback.onResult(null);
        for (WaypointV2MissionOperatorListener listener : listeners) {
            listener.onExecutionStopped();
        }
    }

    @Override
    public void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (state != WaypointV2MissionState.EXECUTING || Math.abs(speed) > 15f) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            autoFlightSpeed = speed;
        }
        callback.onResult(null);
    }

    @Override
    public synchronized WaypointV2MissionState getCurrentState() {
        return state;
    }

    @Override
    public synchronized WaypointV2Mission getLoadedMission() {
        return loadedMission;
    }

    // ---- stand-in hooks ----

    public synchronized List<WaypointV2Action> standInLoadedActions() {
        return loadedActions;
    }

    /**
     * Flies the stand-in aircraft to the next waypoint of the running mission and reports it
     * reached, then heading for the one after; returns false when no mission is executing.
     */
    public boolean standInReachNextWaypoint() {
        final WaypointV2 waypoint;
        synchronized (this) {
            if (state != WaypointV2MissionState.EXECUTING) {
                return false;
            }
            waypoint = loadedMission.getWaypointList().get(targetWaypointIndex);
        }
        final Aircraft aircraft = aircraft();
        if (aircraft != null && aircraft.getFlightController() != null) {
            aircraft.getFlightController().standInMoveTo(waypoint.getCoordinate().getLatitude(),
                    waypoint.getCoordinate().getLongitude(), waypoint.getAltitude());
        }
        raiseExecution(true);
        final boolean last;
        synchronized (this) {
            targetWaypointIndex++;
            last = targetWaypointIndex >= loadedMission.getWaypointCount();
            if (last) {
                state = WaypointV2MissionState.READY_TO_UPLOAD;
            }
        }
        if (last) {
            for (WaypointV2MissionOperatorListener listener : listeners) {
                listener.onExecutionFinish(null);
            }
        } else {
            raiseExecution(false);
        }
        return true;
    }

    private void change(WaypointV2MissionState from, WaypointV2MissionState to, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        synchronized (this) {
            if (state != from) {
                callback.onResult(CANNOT_EXECUTE);
                return;
            }
            state = to;
        }
        if (to == WaypointV2MissionState.EXECUTING) {
            StandInMissionFlight.start(this::standInReachNextWaypoint);
        } else {
            StandInMissionFlight.stop();
        }
        callback.onResult(null);
    }

    private void raiseUpload(WaypointV2MissionState current, int lastUploaded, int total) {
        final WaypointV2UploadProgress progress = new WaypointV2UploadProgress() {
            public boolean isSummaryUploaded() {
                return true;
            }

            public int getLastUploadedWaypointIndex() {
                return lastUploaded;
            }

            public int getTotalWaypointCount() {
                return total;
            }
        };
        final WaypointV2MissionUploadEvent event = new WaypointV2MissionUploadEvent() {
            public WaypointV2MissionState getPreviousState() {
                return WaypointV2MissionState.UPLOADING;
            }

            public WaypointV2MissionState getCurrentState() {
                return current;
            }

            public WaypointV2UploadProgress getProgress() {
                return progress;
            }

            public DJIWaypointV2Error getError() {
                return null;
            }
        };
        for (WaypointV2MissionOperatorListener listener : listeners) {
            listener.onUploadUpdate(event);
        }
    }

    private void raiseExecution(boolean reached) {
        final int target;
        synchronized (this) {
            target = targetWaypointIndex;
        }
        final WaypointV2ExecutionProgress progress = new WaypointV2ExecutionProgress() {
            public int getTargetWaypointIndex() {
                return target;
            }

            public boolean isWaypointReached() {
                return reached;
            }

            public WaypointV2MissionExecuteState getExecuteState() {
                return reached ? WaypointV2MissionExecuteState.FINISHED : WaypointV2MissionExecuteState.MOVING;
            }
        };
        final WaypointV2MissionExecutionEvent event = new WaypointV2MissionExecutionEvent() {
            public WaypointV2MissionState getPreviousState() {
                return WaypointV2MissionState.EXECUTING;
            }

            public WaypointV2MissionState getCurrentState() {
                return WaypointV2MissionState.EXECUTING;
            }

            public WaypointV2ExecutionProgress getProgress() {
                return progress;
            }

            public DJIWaypointV2Error getError() {
                return null;
            }
        };
        for (WaypointV2MissionOperatorListener listener : listeners) {
            listener.onExecutionUpdate(event);
        }
    }

    private static Aircraft aircraft() {
        return DJISDKManager.getInstance().getProduct() instanceof Aircraft ? (Aircraft) DJISDKManager.getInstance().getProduct() : null;
    }
}
