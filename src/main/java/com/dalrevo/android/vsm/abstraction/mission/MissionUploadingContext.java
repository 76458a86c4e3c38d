/*
 * Declares the state gathered while a mission is prepared for upload. It covers the source
 * mission, start and resume indices, guided start and target, and flags recording which mission
 * features were adapted or ignored, with the waypoints or item types involved.
 * MissionExecutionContextImpl.missionUploaded reads seven of its getters to seed the execution
 * context.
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
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.vsm.dji.drone.mission.OnWpActions;
import com.dalrevo.android.vsm.dji.gpr.logic.ConnectionStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public interface MissionUploadingContext {
    Mission getSourceMission();

    void setSourceMission(Mission mission);

    Integer getSuspendedBeforeWpIndex();

    void setSuspendedBeforeWpIndex(Integer suspendedBeforeWpIndex);

    Integer getStartWpIndex();

    void setStartWpIndex(Integer startWpIndex);

    VehicleMission getUploadingMission();

    void setUploadingMission(VehicleMission vehicleMission);

    /**
     * Getter and setter names differ, so search for both when tracing this value.
     */
    ConnectionStatus getSkyhubConnectionStatusOnUploadStart();

    void setSkyhubConnectionStatus(ConnectionStatus status);

    void setGuidedStart(LatLongAlt guidedStart);

    ClickAndGoTarget getClickAndGoTarget();

    /**
     * Accepts a GuidedTarget, while getClickAndGoTarget returns a ClickAndGoTarget.
     */
    void setGuidedTarget(GuidedTarget clickAndGoTarget);

    CalibrationFigure getCalibrationFigure();

    SortedMap<Integer, SortedMap<Integer, Integer>> getPanorammaChangedOn();

    boolean isMinimalAltitudeChangedAsInSimulator();

    boolean isCamAttitudeYawIgnored();

    void setIsCamAttitudeYawIgnored(boolean b);

    boolean isCamAttitudeRollYawIgnored();

    void setIsCamAttitudeRollYawIgnored(boolean b);

    boolean isGimbalPitchAdopted();

    void setIsGimbalPitchAdopted(boolean b);

    boolean isLidarControlIgnored();

    void setLidarControlIgnored(boolean b);

    boolean isCamActionsIgnoredAsNoCamera();

    void setIsCamActionsIgnoredAsNoCamera(boolean b);

    void panorammaAdopted(Integer wpIndex, Integer yawIndex, Integer value);

    boolean isDroneInDangerousMode();

    void setIsDroneInDangerousMode(boolean b);

    boolean isCamByDistanceIgnored();

    void setIsCamByDistanceIgnored(boolean b);

    boolean isActionsIgnoredAsPathCurved();

    void setIsActionsIgnoredAsPathCurved(boolean b);

    /**
     * Holds item types rather than waypoint indices, unlike
     * getWaypointsWithChangedTurnTypeToStraight.
     */
    List<MissionItemType> getActionsIgnoredAsPathCurved();

    void setActionsIgnoredAsPathCurved(List<MissionItemType> list);

    List<Integer> getWaypointsWithChangedTurnTypeToStraight();

    CameraSeriesTime getFastestCameraSeriesTime();

    void setFastestCameraSeriesTime(CameraSeriesTime cameraSeriesTime);

    /**
     * MissionExecutionContextImpl.missionUploaded stores the map this returns as its own
     * wpActions, and its getWpActions(int) looks entries up by waypoint index.
     */
    HashMap<Integer, OnWpActions> getWpActions();

    void addOnWaypointAction(int wpIndex, MissionItem ignoredAction);

    void setIsNeedSetHome(boolean b);

    boolean isNeedSetHome();

    void setIsNeedSetReturnAlt(boolean b);

    boolean isNeedSetReturnAlt();

    /**
     * A Set, so each waypoint index appears at most once.
     */
    Set<Integer> getWaypointsWithOverlimitActionsCount();

    void waypointWithOverlimitActionsCount(Integer index);

    /**
     * Takes a primitive int, while waypointWithOverlimitActionsCount takes an Integer, so only the
     * latter accepts null.
     */
    void tooManyActions(int index);

    LatLongAlt getGuidedStart();
}
