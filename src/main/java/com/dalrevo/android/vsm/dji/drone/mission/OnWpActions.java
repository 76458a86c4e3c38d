package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraMediaFileInfo;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraZoom;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.MissionPause;

/**
 * The actions the app itself carries out when the aircraft reaches a waypoint (the ones the
 * aircraft's own waypoint actions cannot do); one of each kind per waypoint, null when absent.
 * The mission controller takes each one and clears it, so it runs once.
 */
public class OnWpActions {
    /**
     * Public and mutable: the mission controller reads each field and sets it back to null, which
     * is how an action is marked as done for its waypoint.
     */
    public ChangeSpeed changeSpeed;
    public CameraAttitude cameraAttitude;
    public CameraZoom cameraZoom;
    public CameraMediaFileInfo cameraMediaFileInfo;
    public MissionPause missionPause;
    public CameraSeriesTime seriesByTime;
}
