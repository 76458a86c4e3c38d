/*
 * Holds the state that a mission upload builds up as it runs, in a single mutable object that the
 * upload code fills in and later reads back. It keeps the mission being uploaded and the mission
 * it came from, the start and suspend waypoint indexes, and any guided target. Boolean flags
 * record each case where the mission had to be adapted or part of it dropped. Per-waypoint
 * collections record turn-type changes, panorama changes, waypoints with too many actions, and the
 * actions attached to each waypoint. Getters hand out the live collections and do not copy them,
 * so whatever a caller changes through them is stored here.
 */
package com.dalrevo.android.vsm.abstraction.mission;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.GuidedTarget;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraMediaFileInfo;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraZoom;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.MissionPause;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.drone.mission.OnWpActions;
import com.dalrevo.android.vsm.dji.gpr.logic.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Every field has a default (false, an empty collection, NotConnected or null), so a new instance
 * describes an upload with no adaptations yet; the Integer and object fields stay null until their
 * setters run.
 */
public class MissionUploadingContextImpl implements MissionUploadingContext {
    private VehicleMission uploadingMission;
    private Integer suspendedBeforeWpIndex;
    private CalibrationFigure calibrationFigure;
    private ClickAndGoTarget clickAndGoTarget;
    private LatLongAlt guidedStart;

    private boolean isDroneInDagerousMode = false;
    private boolean isMinimalAltitudeChangedAsInSimulator = false;
    private boolean isGimbalPitchAdopted = false;
    private boolean isCamActionsIgnoredAsNoCamera = false;
    private boolean isCamAttitudeRollYawIgnored = false;
    private boolean isCamAttitudeYawIgnored = false;
    private boolean isCamByDistanceIgnored = false;
    private boolean isLidarControlIgnored = false;
    private boolean isActionsIgnoredAsPathCurved = false;
    private boolean isSetHomeNeeded = false;
    private boolean isSetReturnAltNeeded = false;
    private boolean isMissionGuided = false;

    private CameraSeriesTime fastestCameraSeriesTime;
    private ConnectionStatus skyhubConnectionStatusOnUploadStart = ConnectionStatus.NotConnected;

    /**
     * Null means no start index was set.
     */
    private Integer startWpIndex; // waypoint index for execution to start with

    /**
     * setActionsIgnoredAsPathCurved replaces this list with the caller's own list object, so later
     * changes the caller makes to that list show up here.
     */
    private List<MissionItemType> actionsIgnoredAsPathCurved = new ArrayList<>();
    private List<Integer> waypointsWithChangedTurnTypeToStraight = new ArrayList<>();
    /**
     * Outer key is the waypoint index; the inner map goes from the original panorama value to the
     * value it was changed to, and both levels are kept in ascending key order.
     */
    private SortedMap<Integer, SortedMap<Integer, Integer>> panorammaChangedOn = new TreeMap<>();
    /**
     * A set, so a waypoint reported more than once, through either
     * waypointWithOverlimitActionsCount or tooManyActions, is stored once.
     */
    private Set<Integer> waypointsWithOverlimitActionsCount = new HashSet<>();

    /**
     * Waypoint index mapped to the actions attached to it; filled by addOnWaypointAction and read
     * through getWpActions.
     */
    private HashMap<Integer, OnWpActions> wpActions = new HashMap<>();

    private Mission sourceMission = null;

    @Override
    public Mission getSourceMission() {
        return sourceMission;
    }

    @Override
    public void setSourceMission(Mission sourceMission) {
        this.sourceMission = sourceMission;
    }

    @Override
    public boolean isDroneInDangerousMode() {
        return isDroneInDagerousMode;
    }

    @Override
    public void setIsDroneInDangerousMode(boolean isDroneInDagerousMode) {
        this.isDroneInDagerousMode = isDroneInDagerousMode;
    }

    @Override
    public boolean isMinimalAltitudeChangedAsInSimulator() {
        return isMinimalAltitudeChangedAsInSimulator;
    }

    @Override
    public boolean isGimbalPitchAdopted() {
        return isGimbalPitchAdopted;
    }

    @Override
    public void setIsGimbalPitchAdopted(boolean isGimbalPitchAdopted) {
        this.isGimbalPitchAdopted = isGimbalPitchAdopted;
    }

    @Override
    public void setIsCamActionsIgnoredAsNoCamera(boolean isCamActionsIgnoredAsNoCamera) {
        this.isCamActionsIgnoredAsNoCamera = isCamActionsIgnoredAsNoCamera;
    }

    @Override
    public List<Integer> getWaypointsWithChangedTurnTypeToStraight() {
        return waypointsWithChangedTurnTypeToStraight;
    }

    @Override
    public boolean isCamAttitudeRollYawIgnored() {
        return isCamAttitudeRollYawIgnored;
    }

    @Override
    public void setIsCamAttitudeRollYawIgnored(boolean isCamAttitudeRollYawIgnored) {
        this.isCamAttitudeRollYawIgnored = isCamAttitudeRollYawIgnored;
    }

    @Override
    public boolean isCamAttitudeYawIgnored() {
        return isCamAttitudeYawIgnored;
    }

    @Override
    public void setIsCamAttitudeYawIgnored(boolean isCamAttitudeYawIgnored) {
        this.isCamAttitudeYawIgnored = isCamAttitudeYawIgnored;
    }

    @Override
    public boolean isCamByDistanceIgnored() {
        return isCamByDistanceIgnored;
    }

    @Override
    public void setIsCamByDistanceIgnored(boolean isCamByDistanceIgnored) {
        this.isCamByDistanceIgnored = isCamByDistanceIgnored;
    }

    @Override
    public boolean isActionsIgnoredAsPathCurved() {
        return isActionsIgnoredAsPathCurved;
    }

    @Override
    public List<MissionItemType> getActionsIgnoredAsPathCurved() {
        return actionsIgnoredAsPathCurved;
    }

    @Override
    public SortedMap<Integer, SortedMap<Integer, Integer>> getPanorammaChangedOn() {
        return panorammaChangedOn;
    }

    /**
     * Creates the inner map for a waypoint the first time that waypoint is reported. For example,
     * calls (3, 360, 180) and then (3, 90, 60) leave {3: {90: 60, 360: 180}}. Reporting the same
     * original value again for that waypoint overwrites its earlier changed value.
     */
    @Override
    public void panorammaAdopted(Integer waypointIndex, Integer originalPanoramma, Integer changedPanoram) {
        SortedMap<Integer, Integer> pan = panorammaChangedOn.get(waypointIndex);
        if (pan == null) {
            pan = new TreeMap<>();
            panorammaChangedOn.put(waypointIndex, pan);
        }
        pan.put(originalPanoramma, changedPanoram);
    }


    @Override
    public Set<Integer> getWaypointsWithOverlimitActionsCount() {
        return waypointsWithOverlimitActionsCount;
    }

    /**
     * Adds to the same set as tooManyActions, so either method can be used to report a waypoint.
     */
    @Override
    public void waypointWithOverlimitActionsCount(Integer waypointIndex) {
        waypointsWithOverlimitActionsCount.add(waypointIndex);
    }

    /**
     * Returns the live map, so a change a caller makes is a change to this context.
     */
    @Override
    public HashMap<Integer, OnWpActions> getWpActions() {
        return wpActions;
    }

    @Override
    public void setIsActionsIgnoredAsPathCurved(boolean isActionsIgnoredAsPathCurved) {
        this.isActionsIgnoredAsPathCurved = isActionsIgnoredAsPathCurved;
    }

    /**
     * Stores the given list object itself, without copying it, and does not touch the
     * isActionsIgnoredAsPathCurved flag, which has its own setter.
     */
    @Override
    public void setActionsIgnoredAsPathCurved(List<MissionItemType> actionsIgnoredAsPathCurved) {
        this.actionsIgnoredAsPathCurved = actionsIgnoredAsPathCurved;
    }

    @Override
    public void setFastestCameraSeriesTime(CameraSeriesTime fastestCameraSeriesTime) {
        this.fastestCameraSeriesTime = fastestCameraSeriesTime;
    }

    @Override
    public CameraSeriesTime getFastestCameraSeriesTime() {
        return fastestCameraSeriesTime;
    }

    @Override
    public boolean isNeedSetHome() {
        return isSetHomeNeeded;
    }

    @Override
    public void setIsNeedSetHome(boolean needSetHome) {
        this.isSetHomeNeeded = needSetHome;
    }

    @Override
    public boolean isNeedSetReturnAlt() {
        return isSetReturnAltNeeded;
    }

    @Override
    public void setIsNeedSetReturnAlt(boolean needSetReturnAlt) {
        this.isSetReturnAltNeeded = needSetReturnAlt;
    }

    @Override
    public boolean isCamActionsIgnoredAsNoCamera() {
        return isCamActionsIgnoredAsNoCamera;
    }

    @Override
    public boolean isLidarControlIgnored() {
        return isLidarControlIgnored;
    }

    @Override
    public void setLidarControlIgnored(boolean isLidarControlIgnored) {
        this.isLidarControlIgnored = isLidarControlIgnored;
    }

    @Override
    public void tooManyActions(int wpIndex) {
        waypointsWithOverlimitActionsCount.add(wpIndex);
    }

    /**
     * Keeps at most one action of each supported type per waypoint, so a second CHANGE_SPEED for
     * the same index replaces the first. A container is created for the index before the null
     * check, so passing a null action still leaves an empty OnWpActions registered for that
     * waypoint.
     */
    @Override
    public void addOnWaypointAction(int wpIndex, MissionItem action) {
        if (wpActions == null) {
            wpActions = new HashMap<>();
        }
        OnWpActions actionContainer = wpActions.get(wpIndex);
        if (actionContainer == null) {
            actionContainer = new OnWpActions();
            wpActions.put(wpIndex, actionContainer);
        }
        if (action == null) {
            return;
        }
        // Each case casts to the class that matches the item type, so the cast holds only if the
        // item's reported type agrees with its class. Any other type is passed by name to
        // AppUtils.unhandledSwitch, and nothing is stored for it.
        switch (action.getType()) {
            case CHANGE_SPEED: actionContainer.changeSpeed = (ChangeSpeed)action; break;
            case CAMERA_SERIES_TIME: actionContainer.seriesByTime = (CameraSeriesTime)action; break;
            case CAMERA_MEDIA_FILE_INFO: actionContainer.cameraMediaFileInfo = (CameraMediaFileInfo)action; break;
            case MISSION_PAUSE: actionContainer.missionPause = (MissionPause)action; break;
            case CAMERA_ZOOM: actionContainer.cameraZoom = (CameraZoom)action; break;
            case CAMERA_ATTITUDE: actionContainer.cameraAttitude = (CameraAttitude)action; break;
            default:
                AppUtils.unhandledSwitch(action.getType().name());
        }
    }


    @Override
    public VehicleMission getUploadingMission() {
        return uploadingMission;
    }

    @Override
    public void setUploadingMission(VehicleMission missionToUpload) {
        uploadingMission = missionToUpload;
    }

    @Override
    public void setSuspendedBeforeWpIndex(Integer suspendedBeforeWpIndex) {
        this.suspendedBeforeWpIndex = suspendedBeforeWpIndex;
    }

    @Override
    public Integer getSuspendedBeforeWpIndex() {
        return suspendedBeforeWpIndex;
    }

    /**
     * Only the two subtypes are kept, each in its own field. A null target or any other
     * GuidedTarget changes nothing, and setting one kind leaves the other field as it was.
     */
    @Override
    public void setGuidedTarget(GuidedTarget target) {
        if (target instanceof ClickAndGoTarget) {
            setClickAndGoTarget((ClickAndGoTarget) target);
        } else if (target instanceof CalibrationFigure) {
            setCalibrationFigure((CalibrationFigure) target);
        }
    }

    @Override
    public void setStartWpIndex(Integer startWpIndex) {
        this.startWpIndex = startWpIndex;
    }

    private void setCalibrationFigure(CalibrationFigure calibrationFigure) {
        this.calibrationFigure = calibrationFigure;
    }

    private void setClickAndGoTarget(ClickAndGoTarget clickAndGoTarget) {
        this.clickAndGoTarget = clickAndGoTarget;
    }

    @Override
    public void setGuidedStart(LatLongAlt guidedStart) {
        this.guidedStart = guidedStart;
    }

    @Override
    public LatLongAlt getGuidedStart() {
        return guidedStart;
    }

    @Override
    public ClickAndGoTarget getClickAndGoTarget() {
        return clickAndGoTarget;
    }

    @Override
    public CalibrationFigure getCalibrationFigure() {
        return this.calibrationFigure;
    }

    @Override
    public ConnectionStatus getSkyhubConnectionStatusOnUploadStart() {
        return skyhubConnectionStatusOnUploadStart;
    }

    /**
     * Despite its name, this setter writes the status that getSkyhubConnectionStatusOnUploadStart
     * returns.
     */
    @Override
    public void setSkyhubConnectionStatus(ConnectionStatus skyhubConnectionStatus) {
        this.skyhubConnectionStatusOnUploadStart = skyhubConnectionStatus;
    }

    @Override
    public Integer getStartWpIndex() {
        return startWpIndex;
    }
}
