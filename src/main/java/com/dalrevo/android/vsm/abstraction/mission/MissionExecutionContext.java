/*
 * Declares the state kept for a mission while it runs: source mission, start and resume waypoint
 * indices, per-waypoint actions, guided start, click-and-go target, calibration figure and stop
 * reason. missionUploaded fills it from a MissionUploadingContext and reset clears it.
 */
package com.dalrevo.android.vsm.abstraction.mission;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.vsm.dji.drone.mission.OnWpActions;
import com.dalrevo.android.vsm.dji.drone.mission.StopReason;

public interface MissionExecutionContext {
    void missionUploaded(MissionUploadingContext missionUploadingContext);

    void reset();

    Integer getSuspendedBeforeWpIndex();

    Mission getSourceMission();

    boolean isMissionResumed();

    void setStopReason(StopReason stopReason);

    Integer getStartWpIndex();

    OnWpActions getWpActions(int wpIndex);

    LatLongAlt getGuidedStart();

    ClickAndGoTarget getClickAndGoTarget();

    CalibrationFigure getCalibrationFigure();

    StopReason getStopReason();

    void setSourceMission(Mission copySourceMission);

    boolean isClickAndGoMission();

    boolean isCalibrationMission();
}
