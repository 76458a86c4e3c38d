/*
 * Receives the SDK's waypoint V2 mission operator and action events and turns the execution events
 * into calls on the mission controller's listener. A progress update becomes either one "waypoint
 * reached" call per waypoint or a "moving to waypoint" call. Start resets the reached tracking,
 * and both finish and stop end the execution on the listener. Download and upload events are
 * ignored, and action events only reach the log.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import androidx.annotation.NonNull;

import com.dalrevo.android.vsm.dji.drone.controller.AbstractDroneMissionController;

import dji.common.error.DJIWaypointV2Error;
import dji.common.mission.waypointv2.Action.ActionDownloadEvent;
import dji.common.mission.waypointv2.Action.ActionExecutionEvent;
import dji.common.mission.waypointv2.Action.ActionUploadEvent;
import dji.common.mission.waypointv2.WaypointV2ExecutionProgress;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionDownloadEvent;
import dji.common.mission.waypointv2.WaypointV2MissionExecuteState;
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent;
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointV2ActionListener;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener;

import timber.log.Timber;

/**
 * Passes the execution events of the aircraft's waypoint V2 mission to the mission controller:
 * started, heading for a waypoint, waypoint reached, finished or stopped. Action events are only
 * logged.
 */
public class MissionV2GlobalEventListener implements WaypointV2MissionOperatorListener, WaypointV2ActionListener {
    private final AbstractDroneMissionController.MissionExecutionEventListener listener;
    /**
     * Holds the index last reported as reached. It is -1 after construction and after each start,
     * so a reach of waypoint 0 is passed on.
     */
    private int lastReachedIndex = -1;

    public MissionV2GlobalEventListener(AbstractDroneMissionController.MissionExecutionEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadUpdate(@NonNull WaypointV2MissionDownloadEvent event) {
    }

    @Override
    public void onUploadUpdate(@NonNull WaypointV2MissionUploadEvent event) {
    }

    @Override
    public void onExecutionUpdate(@NonNull WaypointV2MissionExecutionEvent event) {
        final WaypointV2ExecutionProgress progress = event.getProgress();
        // An event without progress has nothing to pass on.
        if (progress == null) {
            return;
        }
        if (progress.isWaypointReached()) {
            // Only a new index is forwarded. For example, two updates that both report waypoint 2
            // reached call onWaypointReached once, and a later reach of 3 calls it again.
            if (progress.getTargetWaypointIndex() != lastReachedIndex) {
                lastReachedIndex = progress.getTargetWaypointIndex();
                listener.onWaypointReached(progress.getTargetWaypointIndex(), loadedWaypointCount());
            }
        } else if (progress.getExecuteState() == WaypointV2MissionExecuteState.MOVING) {
            // Moving updates are not deduplicated, so the listener can get the same index many
            // times.
            listener.onMovingToWaypoint(progress.getTargetWaypointIndex());
        }
    }

    @Override
    public void onExecutionStart() {
        // The reset comes before the listener is told, so a restarted mission reports its first
        // reach again.
        lastReachedIndex = -1;
        listener.onExecutionStarted();
    }

    @Override
    public void onExecutionFinish(DJIWaypointV2Error error) {
        // A null error means a normal finish. The listener gets the error's description, or null.
        listener.onExecutionFinished(error == null ? null : error.getDescription());
    }

    @Override
    public void onExecutionStopped() {
        // A stop is reported exactly like an error-free finish, so the listener can't tell the two
        // apart.
        listener.onExecutionFinished(null);
    }

    @Override
    public void onDownloadUpdate(@NonNull ActionDownloadEvent event) {
    }

    @Override
    public void onUploadUpdate(@NonNull ActionUploadEvent event) {
    }

    @Override
    public void onExecutionUpdate(@NonNull ActionExecutionEvent event) {
    }

    @Override
    public void onExecutionStart(int actionId) {
        Timber.d("Mission action #%d started", actionId);
    }

    @Override
    public void onExecutionFinish(int actionId, DJIWaypointV2Error error) {
        // A failed action is only logged and does not end the execution on the listener.
        if (error != null) {
            Timber.w("Mission action #%d failed: %s", actionId, error.getDescription());
        }
    }

    /**
     * The V2 progress carries no total; the loaded mission has it (0 when none is loaded).
     */
    private static int loadedWaypointCount() {
        // Read at each reach, so the total is that of the mission loaded at that moment. A missing
        // operator or mission gives 0.
        final WaypointV2MissionOperator operator = MissionControl.getInstance().getWaypointMissionV2Operator();
        final WaypointV2Mission mission = operator == null ? null : operator.getLoadedMission();
        return mission == null ? 0 : mission.getWaypointCount();
    }
}
