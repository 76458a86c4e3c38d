/*
 * Stores mission run state in plain fields that missionUploaded copies from a
 * MissionUploadingContext and reset clears. The boolean queries derive from nullness. A run counts
 * as resumed when a suspended-before index was supplied, and as click-and-go or calibration when
 * the matching object is present. stopReason is set separately through setStopReason.
 */
package com.dalrevo.android.vsm.abstraction.mission;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.vsm.dji.drone.mission.OnWpActions;
import com.dalrevo.android.vsm.dji.drone.mission.StopReason;

import java.util.HashMap;

public class MissionExecutionContextImpl implements MissionExecutionContext {
    private Mission sourceMission = null;
    private Integer suspendedBeforeWpIndex = null;
    private Integer startWpIndex = null;
    private ClickAndGoTarget clickAndGoTarget = null;
    private CalibrationFigure calibrationFigure = null;
    private LatLongAlt guidedStart = null;
    private StopReason stopReason = null;
    private VehicleMission vehicleMission = null;
    /**
     * Starts empty, so getWpActions returns null for any index before an upload.
     */
    private HashMap<Integer, OnWpActions> wpActions = new HashMap<>();

    @Override
    public void missionUploaded(MissionUploadingContext missionUploadingContext) {
        this.sourceMission = missionUploadingContext.getSourceMission();
        this.wpActions = missionUploadingContext.getWpActions();
        this.clickAndGoTarget = missionUploadingContext.getClickAndGoTarget();
        this.calibrationFigure = missionUploadingContext.getCalibrationFigure();
        this.guidedStart = missionUploadingContext.getGuidedStart();
        this.suspendedBeforeWpIndex = missionUploadingContext.getSuspendedBeforeWpIndex();
        this.startWpIndex = missionUploadingContext.getStartWpIndex();
    }

    @Override
    public void reset() {
        sourceMission = null;
        suspendedBeforeWpIndex = null;
        startWpIndex = null;
        clickAndGoTarget = null;
        calibrationFigure = null;
        guidedStart = null;
        stopReason = null;
        vehicleMission = null;
        // A fresh empty map rather than null, so getWpActions keeps returning null instead of
        // throwing.
        wpActions = new HashMap<>();
    }

    @Override
    public Integer getSuspendedBeforeWpIndex() {
        return suspendedBeforeWpIndex;
    }

    @Override
    public Mission getSourceMission() {
        return sourceMission;
    }

    @Override
    public boolean isMissionResumed() {
        return suspendedBeforeWpIndex != null;
    }

    @Override
    public void setStopReason(StopReason stopReason) {
        this.stopReason = stopReason;
    }

    @Override
    public Integer getStartWpIndex() {
        return startWpIndex;
    }

    @Override
    public OnWpActions getWpActions(int wpIndex) {
        // The int is boxed to an Integer key; an index with no entry yields null.
        return wpActions.get(wpIndex);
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
        return calibrationFigure;
    }

    @Override
    public StopReason getStopReason() {
        return stopReason;
    }

    /**
     * Replaces only the mission, leaving indices, actions and targets as they were.
     */
    @Override
    public void setSourceMission(Mission sourceMission) {
        this.sourceMission = sourceMission;
    }

    @Override
    public boolean isClickAndGoMission() {
        return clickAndGoTarget != null;
    }

    @Override
    public boolean isCalibrationMission() {
        return calibrationFigure != null;
    }
}
