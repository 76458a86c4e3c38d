package com.dalrevo.android.vsm.dji.drone.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.vsm.dji.drone.controller.AbstractDroneMissionController;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecuteState;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

/**
 * Passes the execution events of the aircraft's waypoint mission (whoever started it) to the
 * mission controller: started, heading for a waypoint, waypoint reached, finished.
 */
public class MissionV1GlobalEventListener implements WaypointMissionOperatorListener {
    private final AbstractDroneMissionController.MissionExecutionEventListener listener;
    /**
     * The waypoint last reported as reached, so one reach is passed on once though the aircraft
     * repeats the event while it carries out the waypoint's actions.
     */
    private int lastReachedIndex = -1;

    public MissionV1GlobalEventListener(AbstractDroneMissionController.MissionExecutionEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadUpdate(@NonNull WaypointMissionDownloadEvent event) {
    }

    @Override
    public void onUploadUpdate(@NonNull WaypointMissionUploadEvent event) {
    }

    @Override
    public void onExecutionUpdate(@NonNull WaypointMissionExecutionEvent event) {
        final WaypointExecutionProgress progress = event.getProgress();
        // Events without progress are dropped.
        if (progress == null) {
            return;
        }
        if (progress.isWaypointReached) {
            // Comparing with the last reached index lets waypoint 2 then 3 both be reported while
            // repeats of 2 are dropped.
            if (progress.targetWaypointIndex != lastReachedIndex) {
                lastReachedIndex = progress.targetWaypointIndex;
                listener.onWaypointReached(progress.targetWaypointIndex, progress.totalWaypointCount);
            }
        } else if (progress.executeState == WaypointMissionExecuteState.MOVING) {
            // Sent for every moving update, so the listener sees the same target index many times.
            listener.onMovingToWaypoint(progress.targetWaypointIndex);
        }
    }

    @Override
    public void onExecutionStart() {
        // Reset so a new run reports its first waypoint even if the last run ended on that index.
        lastReachedIndex = -1;
        listener.onExecutionStarted();
    }

    @Override
    public void onExecutionFinish(@Nullable DJIError error) {
        // Null means the mission ended without an error.
        listener.onExecutionFinished(error == null ? null : error.getDescription());
    }
}
