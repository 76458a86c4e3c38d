/*
 * Tracks a vehicle's control mode, its uploaded mission and progress through it, and the state of
 * any guided flight toward a click-and-go point or calibration figure. Static is*Available methods
 * turn a control mode, a mission status and, for some, the vehicle's flying and armed flags into
 * an IsCommandAvailable answer; many reject go-home and landing modes before anything else. The
 * instance methods act as a state machine. missionUploaded sets UPLOADED, autoModeStarted sets
 * RUNNING in AUTO_MISSION, and setReachedWpIndex records progress only while running. Guided or
 * joystick switches suspend a running or held mission, endMission ends it, and go-home, landing,
 * active-track and manual switches discard it through resetValues.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.type.DroneControlModeType;
import com.dalrevo.android.model.vehicle.type.GuidedMissionStatusType;
import com.dalrevo.android.model.vehicle.type.GuidedTarget;
import com.dalrevo.android.model.vehicle.type.IsCommandAvailable;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;

public class MissionInfo {
    /**
     * Nullable; missionUploaded stores the value as given, and endMission and resetValues set it
     * back to null.
     */
    private Integer startWpIndex; // where it starts if restarted, usually will be the first or home...
    /**
     * Starts as UNKNOWN, and resetValues returns it to UNKNOWN; each switch method then writes its
     * own mode after any reset.
     */
    private volatile DroneControlModeType droneControlModeType = DroneControlModeType.UNKNOWN;

    private volatile Mission mission = null;
    /**
     * -1 means no waypoint has been reached yet; the suspend logic turns -1 into a resume index of
     * 0, and any other value into the index plus one.
     */
    private volatile int reachedWpIndex = -1;
    private volatile MissionStatusType missionStatus = MissionStatusType.NONE;

    /**
     * Set together with suspendedAt, and only when a guided or joystick switch suspends a RUNNING
     * or ON_HOLD mission; both are null otherwise.
     */
    private volatile Integer suspendedBeforeWpIndex = null;
    private volatile LatLongAlt suspendedAt = null;

    /**
     * NONE outside guided flight, READY_TO_GO after switchGuidedMode or stopGuidedMission, and
     * RUNNING once a click-and-go or figure flight starts.
     */
    private volatile GuidedMissionStatusType guidedMissionStatus = GuidedMissionStatusType.NONE;

    /**
     * POINT or FIGURE while a guided flight runs. The go-home, landing and manual switches,
     * endMission and stopGuidedMission put it back to NONE, but resetValues does not touch it.
     */
    private volatile GuidedTarget guidedTarget = GuidedTarget.NONE;
    private volatile LatLongAlt guidedStartPoint = null;


    /**
     * Written by clickAndGoMissionStarted and calibrationFigureMissionStarted respectively, and
     * cleared by most transitions below.
     */
    public volatile ClickAndGoTarget clickAndGoTarget = null;
    public volatile CalibrationFigure calibrationFigure = null;
    public boolean isMissionFinished = false;
    public boolean lastWpReach = false;
    public volatile String droneControlModeNativeName = "Unknown";

    public DroneControlModeType getDroneControlModeType() {
        return droneControlModeType;
    }

    public GuidedTarget getGuidedTarget() {
        return guidedTarget;
    }

    /**
     * A mission can be started only when one is UPLOADED or ENDED; a running, held or suspended
     * mission gets a reason instead. For example, MANUAL with SUSPENDED gives MISSION_ON_HOLD.
     */
    public static IsCommandAvailable isAutoModeAvailable(DroneControlModeType droneControlModeType, MissionStatusType missionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        // missionStatus must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (missionStatus) {
            case RUNNING:        return IsCommandAvailable.MISSION_RUNNING;
            case ON_HOLD:        return IsCommandAvailable.MISSION_ON_HOLD;
            case SUSPENDED:      return IsCommandAvailable.MISSION_ON_HOLD;
            case NONE:           return IsCommandAvailable.MISSION_NOT_UPLOADED;
            case UPLOADED:       return IsCommandAvailable.YES;
            case ENDED:          return IsCommandAvailable.YES;
            default:             return IsCommandAvailable.UNKNOWN;
        }
    }

    /**
     * Reads live state from the vehicle model, and the branch order matters. A flying vehicle in
     * AUTO_LANDING matches the first branch and gets YES, so the landing branch is reached only
     * when the vehicle is not flying.
     */
    public static IsCommandAvailable isGoHomeAvailable(VehicleModel vehicleModel) {
        if (vehicleModel.vehicleState.isFlying &&
                vehicleModel.missionInfo.getDroneControlModeType() != DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.YES;
        } else if (vehicleModel.missionInfo.getDroneControlModeType() == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (vehicleModel.missionInfo.getDroneControlModeType() == DroneControlModeType.AUTO_LANDING
                || vehicleModel.missionInfo.getDroneControlModeType() == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        } else if (!vehicleModel.vehicleState.isFlying) {
            return IsCommandAvailable.IS_LANDED;
        }
        return IsCommandAvailable.NOT_SUPPORTED;
    }

    /**
     * YES in every mode except MANUAL itself.
     */
    public static IsCommandAvailable isManualModeAvailable(DroneControlModeType droneControlModeType) {
        if (droneControlModeType == DroneControlModeType.MANUAL) {
            return IsCommandAvailable.IN_MANUAL_MODE;
        }
        return IsCommandAvailable.YES;
    }

    /**
     * Holding is allowed for a running guided flight, whatever the mission status; otherwise it is
     * allowed only for a RUNNING mission.
     */
    public static IsCommandAvailable isHoldAvailable(DroneControlModeType droneControlModeType, MissionStatusType missionStatus,
                                                     GuidedMissionStatusType guidedMissionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }

        // This check comes before the mission switch. So GUIDED with a RUNNING guided flight and a
        // SUSPENDED mission gives YES, not MISSION_ON_HOLD.
        if (droneControlModeType == DroneControlModeType.GUIDED && guidedMissionStatus == GuidedMissionStatusType.RUNNING) {
            return IsCommandAvailable.YES;
        }

        switch (missionStatus) {
            case RUNNING:        return IsCommandAvailable.YES;
            case ON_HOLD:        return IsCommandAvailable.MISSION_ON_HOLD;
            case SUSPENDED:      return IsCommandAvailable.MISSION_ON_HOLD;
            case NONE:           return IsCommandAvailable.MISSION_NOT_UPLOADED;
            case UPLOADED:       return IsCommandAvailable.MISSION_NOT_STARTED;
            case ENDED:          return IsCommandAvailable.MISSION_ENDED;
            default:             return IsCommandAvailable.UNKNOWN;
        }
    }


    /**
     * The mirror of isHoldAvailable: YES only for ON_HOLD or SUSPENDED, and a RUNNING mission
     * gives MISSION_NOT_ON_HOLD.
     */
    public static IsCommandAvailable isContinueAvailable(DroneControlModeType droneControlModeType, MissionStatusType missionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        switch (missionStatus) {
            case RUNNING:        return IsCommandAvailable.MISSION_NOT_ON_HOLD;
            case ON_HOLD:        return IsCommandAvailable.YES;
            case SUSPENDED:      return IsCommandAvailable.YES;
            case NONE:           return IsCommandAvailable.MISSION_NOT_UPLOADED;
            case UPLOADED:       return IsCommandAvailable.MISSION_NOT_STARTED;
            case ENDED:          return IsCommandAvailable.MISSION_ENDED;
            default:             return IsCommandAvailable.UNKNOWN;
        }
    }

    /**
     * Requires flying, plus either no guided state or GUIDED with READY_TO_GO. A guided flight
     * already RUNNING, or a vehicle on the ground, falls through to UNKNOWN.
     */
    public static IsCommandAvailable isGuidedModeAvailable(VehicleModel vehicleModel, DroneControlModeType droneControlModeType,
                                                           MissionStatusType missionStatus, GuidedMissionStatusType guidedMissionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        if (vehicleModel.vehicleState.isFlying
                && (guidedMissionStatus == GuidedMissionStatusType.NONE
                || isInGuidedMode(droneControlModeType, guidedMissionStatus))) {
            return IsCommandAvailable.YES;
        }
        return IsCommandAvailable.UNKNOWN;
    }

    /**
     * GUIDED with a RUNNING flight returns false; only the READY_TO_GO state counts.
     */
    public static boolean isInGuidedMode(DroneControlModeType droneControlModeType,
                                         GuidedMissionStatusType guidedMissionStatus) {
        return droneControlModeType == DroneControlModeType.GUIDED
                && guidedMissionStatus == GuidedMissionStatusType.READY_TO_GO;
    }

    /**
     * Both flying and armed are required, so an armed vehicle on the ground also gets IS_LANDED.
     * Go-home and landing modes are not checked here.
     */
    public static IsCommandAvailable isJoystickModeAvailable(VehicleModel vehicleModel) {
        if (vehicleModel.vehicleState.isFlying && vehicleModel.vehicleState.isArmed) {
            if (vehicleModel.missionInfo.getDroneControlModeType() == DroneControlModeType.JOYSTICK) {
                return IsCommandAvailable.IN_JOYSTICK_MODE;
            }
            return IsCommandAvailable.YES;
        }
        return IsCommandAvailable.IS_LANDED;
    }

    /**
     * Only the go-home and landing modes block active track.
     */
    public static IsCommandAvailable isActiveTrackAvailable(DroneControlModeType droneControlModeType, MissionStatusType missionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        return IsCommandAvailable.YES;
    }

    /**
     * After the go-home and landing checks, only GUIDED mode is accepted.
     */
    public static IsCommandAvailable isGuidedFlightAvailable(DroneControlModeType droneControlModeType) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        if (droneControlModeType == DroneControlModeType.GUIDED) {
            return IsCommandAvailable.YES;
        }
        return IsCommandAvailable.NOT_IN_GUIDED_MODE;
    }

    /**
     * Uses the vehicle's own current mode and mission status.
     */
    public static IsCommandAvailable isMissionUploadAvailable(VehicleModel vehicleModel) {
        return isMissionUploadAvailable(vehicleModel,vehicleModel.missionInfo.getDroneControlModeType(),
                vehicleModel.missionInfo.getMissionStatus());
    }

    /**
     * Upload is refused while a mission is RUNNING, or while the vehicle is armed but not yet
     * flying. A disarmed landed vehicle, or a flying one with a non-running mission, gets YES.
     */
    public static IsCommandAvailable isMissionUploadAvailable(VehicleModel vehicleModel, DroneControlModeType droneControlModeType, MissionStatusType missionStatus) {
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }

        if (missionStatus == MissionStatusType.RUNNING) {
            return IsCommandAvailable.MISSION_RUNNING;
        } else if (vehicleModel.vehicleState.isArmed && !vehicleModel.vehicleState.isFlying) {
            return IsCommandAvailable.IS_TAKING_OFF;
        }
        return IsCommandAvailable.YES;
    }

    /**
     * The armed check comes first, so a disarmed vehicle reports NOT_ARMED even in go-home mode.
     */
    public static IsCommandAvailable isSetHomeAvailable(VehicleModel vehicleModel,
                                                        DroneControlModeType droneControlModeType,
                                                        MissionStatusType missionStatus) {
        if (!vehicleModel.vehicleState.isArmed) {
            return IsCommandAvailable.NOT_ARMED;
        }
        if (droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
            return IsCommandAvailable.VEHICLE_GOES_HOME;
        } else if (droneControlModeType == DroneControlModeType.AUTO_LANDING
                || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            return IsCommandAvailable.VEHICLE_LANDING;
        }
        if (missionStatus == MissionStatusType.RUNNING) {
            return IsCommandAvailable.MISSION_RUNNING;
        }
        return IsCommandAvailable.YES;
    }

    public MissionStatusType getMissionStatus() {
        return missionStatus;
    }

    public GuidedMissionStatusType getGuidedMissionStatus() {
        return guidedMissionStatus;
    }

    /**
     * Replaces the mission and clears progress, suspension and guided state, then forces MANUAL
     * mode; guidedTarget and calibrationFigure keep their values.
     */
    public void missionUploaded(Mission mission, Integer startWpIndex) {
        this.mission = mission;
        this.missionStatus = MissionStatusType.UPLOADED;
        reachedWpIndex = -1;
        suspendedBeforeWpIndex = null;
        suspendedAt = null;
        this.startWpIndex = startWpIndex;
        this.guidedMissionStatus = GuidedMissionStatusType.NONE;
        this.guidedStartPoint = null;
        clickAndGoTarget = null;
        droneControlModeType = DroneControlModeType.MANUAL;
    }

    /**
     * Returns 0 when no mission has been uploaded or after resetValues.
     */
    public int getWpCount() {
        return mission == null ? 0 : mission.getWaypointCount();
    }

    public int getReachedWpIndex() {
        return reachedWpIndex;
    }

    /**
     * Reports are kept only in AUTO_MISSION or AUTO_LANDING_MISSION_COMPLETE with a RUNNING
     * mission. For example, a report of 5 while GUIDED is dropped, and the stored index stays
     * where it was.
     */
    public void setReachedWpIndex(int missionWpSeq) {
        if ((droneControlModeType == DroneControlModeType.AUTO_MISSION || droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) && missionStatus == MissionStatusType.RUNNING) {
            reachedWpIndex = missionWpSeq;
        }
    }

    /**
     * Returns true only when the mode actually changes; no other field is touched.
     */
    public boolean setDroneControlModeType(DroneControlModeType droneControlModeType) {
        if (this.droneControlModeType != droneControlModeType) {
            this.droneControlModeType = droneControlModeType;
            return true;
        }
        return false;
    }

    /**
     * Overwrites both statuses directly, without clearing the suspension, target or progress
     * fields that the switch methods manage.
     */
    public void setValues(MissionStatusType missionStatus, GuidedMissionStatusType guidedMissionStatus) {
        this.missionStatus = missionStatus;
        this.guidedMissionStatus = guidedMissionStatus;
    }

    /**
     * Restores the initial state, except guidedTarget. Because the mode ends up UNKNOWN, callers
     * must set their new mode after calling this, not before.
     */
    private void resetValues() {
        mission = null;
        reachedWpIndex = -1;
        missionStatus = MissionStatusType.NONE;
        suspendedBeforeWpIndex = null;
        suspendedAt = null;
        startWpIndex = null;
        guidedMissionStatus = GuidedMissionStatusType.NONE;
        guidedStartPoint = null;
        clickAndGoTarget = null;
        droneControlModeType = DroneControlModeType.UNKNOWN;
        calibrationFigure = null;
    }

    /**
     * Unlike the guided switch, this discards the mission entirely. If the vehicle is already
     * going home it returns false, although guidedTarget has still been cleared.
     */
    public boolean switchGoHomeMode() {
        this.guidedTarget = GuidedTarget.NONE;
        if (droneControlModeType != DroneControlModeType.AUTO_GO_HOME) {
            resetValues();
            droneControlModeType = DroneControlModeType.AUTO_GO_HOME;
            return true;
        }
        return false;
    }

    public boolean switchLanding() {
        this.guidedTarget = GuidedTarget.NONE;
        if (droneControlModeType != DroneControlModeType.AUTO_LANDING) {
            resetValues();
            droneControlModeType = DroneControlModeType.AUTO_LANDING;
            return true;
        }
        return false;
    }

    /**
     * Performs no reset, so the mission and its RUNNING status survive, and setReachedWpIndex
     * keeps recording progress in this mode.
     */
    public boolean switchLandingOnMissionComplete() {
        this.guidedTarget = GuidedTarget.NONE;
        if (droneControlModeType != DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE) {
            droneControlModeType = DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE;
            return true;
        }
        return false;
    }

    /**
     * Resets whenever a mission exists or the mode is not MANUAL. For example, MANUAL with an
     * UPLOADED mission resets, which sets the mode to UNKNOWN; the second check then sets MANUAL
     * and returns true, even though the mode was MANUAL before.
     */
    public boolean switchManualMode() {
        this.guidedTarget = GuidedTarget.NONE;
        this.guidedStartPoint = null;
        if (missionStatus != MissionStatusType.NONE || droneControlModeType != DroneControlModeType.MANUAL) {
            resetValues();
        }
        if (droneControlModeType != DroneControlModeType.MANUAL) {
            droneControlModeType = DroneControlModeType.MANUAL;
            return true;
        }
        return false;
    }

    /**
     * A RUNNING or ON_HOLD mission becomes SUSPENDED at the given point with a resume index: a
     * reached index of 2 gives 3, and -1 gives 0. An UPLOADED mission becomes SUSPENDED with no
     * point and no index. NONE and ENDED stay unchanged.
     */
    public void switchGuidedMode(LatLongAlt clickOrGuidedStart) {
        this.droneControlModeType = DroneControlModeType.GUIDED;
        this.guidedMissionStatus = GuidedMissionStatusType.READY_TO_GO;
        this.guidedStartPoint = null;
        this.clickAndGoTarget = null;

        if (missionStatus == MissionStatusType.RUNNING || missionStatus == MissionStatusType.ON_HOLD) {
            missionStatus = MissionStatusType.SUSPENDED;
            suspendedAt = clickOrGuidedStart;
            suspendedBeforeWpIndex = reachedWpIndex == -1 ? 0 : reachedWpIndex + 1;
        } else if (missionStatus == MissionStatusType.UPLOADED) {
            // in other modes than MISSION mission will be from start, from first wp
            suspendedAt = null;
            suspendedBeforeWpIndex = null;
            missionStatus = MissionStatusType.SUSPENDED;
        } // if mission ended someone should manually start it
    }

    /**
     * Suspends the mission the same way as switchGuidedMode, but leaves an UPLOADED mission as it
     * is and sets the guided status to NONE rather than READY_TO_GO.
     */
    public void switchJoystickMode(LatLongAlt clickOrGuidedStart) {
        this.droneControlModeType = DroneControlModeType.JOYSTICK;
        this.guidedMissionStatus = GuidedMissionStatusType.NONE;
        this.guidedStartPoint = null;
        this.clickAndGoTarget = null;
        if (missionStatus == MissionStatusType.RUNNING || missionStatus == MissionStatusType.ON_HOLD) {
            missionStatus = MissionStatusType.SUSPENDED;
            suspendedAt = clickOrGuidedStart;
            suspendedBeforeWpIndex = reachedWpIndex == -1 ? 0 : reachedWpIndex + 1;
        } // else do not change mission status, it will be ended or not started. Someone should manually continue mission in any other mode
    }

    /**
     * Clears all mission and guided state before entering active track; it returns false without
     * resetting if already in that mode.
     */
    public boolean switchActiveTrackMode() {
        if (droneControlModeType != DroneControlModeType.ACTIVE_TRACK) {
            resetValues();
            droneControlModeType = DroneControlModeType.ACTIVE_TRACK;
            return true;
        }
        return false;
    }

    /**
     * Changes only the status, with none of the side effects of the switch methods.
     */
    public void changeMissionStatusMode(MissionStatusType missionStatus) {
        this.missionStatus = missionStatus;
    }

    /**
     * Keeps the mission and reachedWpIndex but drops the suspension and start index;
     * isAutoModeAvailable reports YES for ENDED.
     */
    public void endMission() {
        this.guidedTarget = GuidedTarget.NONE;
        missionStatus = MissionStatusType.ENDED;
        suspendedBeforeWpIndex = null;
        suspendedAt = null;
        calibrationFigure = null;
        startWpIndex = null;
    }

    /**
     * Returns guided state to READY_TO_GO and clears its targets without changing the control
     * mode.
     */
    public void stopGuidedMission() {
        guidedMissionStatus = GuidedMissionStatusType.READY_TO_GO;
        guidedTarget = GuidedTarget.NONE;
        guidedStartPoint = null;
        clickAndGoTarget = null;
        calibrationFigure = null;
    }

    /**
     * Does not check the mode and leaves calibrationFigure untouched.
     */
    public void clickAndGoMissionStarted(LatLongAlt startPt, ClickAndGoTarget cngTarget) {
        guidedTarget = GuidedTarget.POINT;
        guidedMissionStatus = GuidedMissionStatusType.RUNNING;
        guidedStartPoint = startPt;
        clickAndGoTarget = cngTarget;
    }

    /**
     * Does not check the mode and leaves clickAndGoTarget untouched.
     */
    public void calibrationFigureMissionStarted(LatLongAlt startPt, CalibrationFigure calibrationFigure) {
        guidedTarget = GuidedTarget.FIGURE;
        guidedMissionStatus = GuidedMissionStatusType.RUNNING;
        guidedStartPoint = startPt;
        this.calibrationFigure = calibrationFigure;
    }

    /**
     * Leaves reachedWpIndex and the suspension fields untouched, so they remain readable after the
     * restart.
     */
    public void autoModeStarted() {
        missionStatus = MissionStatusType.RUNNING;
        guidedMissionStatus = GuidedMissionStatusType.NONE;
        guidedStartPoint = null;
        clickAndGoTarget = null;
        droneControlModeType = DroneControlModeType.AUTO_MISSION;
    }

    public Mission getMission() {
        return mission;
    }

    public LatLongAlt getMissionSuspendedAt() {
        return suspendedAt;
    }

    public Integer getSuspendedBeforeWpIndex() {
        return suspendedBeforeWpIndex;
    }

    public Integer getStartWpIndex() {
        return startWpIndex;
    }

    /**
     * A null target returns false. Otherwise the 2D distance is compared strictly, so 2.5 returns
     * true and 3.0 returns false.
     */
    public static boolean canConsiderCngEnded(LatLong latLon, ClickAndGoTarget clickAndGoTarget) {
        if (clickAndGoTarget == null) {
            return false;
        }
        double distTo = MathUtils.getDistance2D(latLon, clickAndGoTarget.coordinate);
        // 3 meters is precision that we treat click and go ended
        return distTo < 3;
    }

    /**
     * Has no null guard, unlike canConsiderCngEnded; the same strict under-3 comparison applies.
     */
    public static boolean canConsiderMissionEnded(LatLong latLong, LatLong lastWpLatLon) {
        double distTo = MathUtils.getDistance2D(latLong, lastWpLatLon);
        // 3 meters is precision that we treat mission ended
        return distTo < 3;
    }
}
