/*
 * Converts a planner mission into a V2 waypoint mission with a matching action list, and also
 * builds two-point click-and-go missions and calibration-figure flights, including a U-shaped
 * path. generateVehicleMission works on a clone of the source and prepares it through
 * DjiMissionUtils. A first pass over the items creates one waypoint builder per waypoint item and
 * picks the finished action. A second pass walks the items again and attaches speed, heading,
 * point of interest and commands to the waypoint that precedes them, through a
 * DjiWaypointV2ActionBuilder that is advanced once per waypoint. The restart variant delegates to
 * it and then overrides the return-altitude flag; the only shared state is the static action
 * counter, which each generation resets.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.connector.dto.WaypointDto;
import com.dalrevo.android.domain.LidarService;
import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.attributes.HomeLocationSourceType;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.CameraAttitude;
import com.dalrevo.android.model.mission.items.command.CameraSeriesDistance;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.CameraTrigger;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.LidarRecordingControl;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.command.Yaw;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;
import com.dalrevo.android.model.mission.items.spatial.SplineWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StopAndTurnWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.android.vsm.dji.adapters.LocationCoordinate2D;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2Mission;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes.MissionFinishedAction;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes.MissionGotoWaypointMode;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes.WaypointV2FlightPathMode;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionTypes.WaypointV2HeadingMode;
import com.dalrevo.android.vsm.dji.mission.DjiVehicleMissionBuilder;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps no per-instance state; each generator builds a fresh mission builder and wraps the result
 * in a DjiVehicleMissionBuilder.
 */
public final class DjiMissionV2SpecificUtils extends AbstractDjiMissionSpecificUtils {
    /**
     * Mission-level auto speed that stays in effect only when the mission holds no ChangeSpeed
     * item, because setAutoFlightSpeed otherwise replaces it.
     */
    static final float DEFAULT_FLIGHT_SPEED = 5.0F;
    static final int RTH_ALTITUDE_MAX = 500;
    static final int RTH_ALTITUDE_MIN = 20;
    /**
     * Static, so one counter is shared by every instance and call; generateVehicleMission sets it
     * back to zero at its start.
     */
    private static int actionID = 0;
    private static float waitTimeSec = 0;

    /**
     * Produces the same mission as a normal upload, but the return altitude is written only when
     * the source forces it. missionUploadingContext is dereferenced without a check here, so
     * callers must pass a non-null context.
     */
    @Override
    public VehicleMission generateDjiTaskForMissionRestart(final Mission missionSrc,
                                                           VehicleModel vehicle,
                                                           DjiVsmPrefs djiVsmPrefs,
                                                           Camera camera,
                                                           MissionUploadingContext missionUploadingContext) {
        // Must come before the flag override below, because generateVehicleMission sets
        // isNeedSetReturnAlt itself from doNotModifyRTH, and the later call has to win.
        final VehicleMission vehicleMis = generateVehicleMission(
                missionSrc,
                vehicle,
                djiVsmPrefs,
                camera,
                missionUploadingContext);

        // do not set actual return altitude if it was not changed forcibly
        missionUploadingContext.setIsNeedSetReturnAlt(missionSrc.transientAttributes.forceReturnAltitudeChange);

        return vehicleMis;
    }

    /**
     * Builds the result in two passes over the same cloned item list. The first creates waypoint
     * builders in order. The second matches each waypoint item to its builder by a running index
     * and attaches the non-spatial items that follow it. The whole item list is then packed with
     * the action list into a VehicleMission.
     */
    @Override
    public VehicleMission generateVehicleMission(Mission missionSrc,
                                                 VehicleModel specificVehicle,
                                                 DjiVsmPrefs djiVsmPrefs,
                                                 Camera camera,
                                                 MissionUploadingContext missionUploadingContext) {
        // Resets the shared counter so each generation starts from zero, whatever earlier calls
        // left behind.
        actionID = 0;

        // Clone mission for modification
        missionSrc = missionSrc.getClone();

        final double altitudeOrigin = DjiMissionUtils.getAltitudeOriginOrFirstWpElevation(missionSrc);
        // Done on the clone before any waypoint builder exists, so both passes below see the same
        // reduced item list and the same waypoint count.
        DjiMissionUtils.clearVerticalWaypoints(missionSrc, 0.5);

        WaypointV2Mission.Builder mavicWaypointMissionBuilder = newWaypointMissionBuilder();
        // The planner's route ID becomes the mission ID on the vehicle side.
        mavicWaypointMissionBuilder.setMissionID(missionSrc.routeId);

        // The context is optional. Home must be set unless it comes from the launch position, and
        // the return altitude is written unless the mission forbids changing RTH.
        if (missionUploadingContext != null) {
            missionUploadingContext.setSourceMission(missionSrc);
            missionUploadingContext.setIsNeedSetHome(missionSrc.missionAttributes.getHomeLocationSourceType() != HomeLocationSourceType.LAUNCH_POSITION);
            missionUploadingContext.setIsNeedSetReturnAlt(!missionSrc.missionAttributes.doNotModifyRTH);
        }

        // various
        setGotoFirstWaypointMode(mavicWaypointMissionBuilder);
        // Besides the exit flag, this also stores the RC-lost action in the parent, as a side
        // effect of this call.
        setExitMissionOnRCSignalLostEnabled(mavicWaypointMissionBuilder, missionSrc);
        // Must run before the auto speed is read back after the first pass, because that value
        // seeds every waypoint's speed.
        setAutoFlightSpeed(mavicWaypointMissionBuilder, missionSrc); // first speed in mission

        // redefine corner radius if it is larger than half of waypoints distance.
        {
            // Tolerance handed to optimizeCornerRadius; the capped radii are then read as damping
            // distances in the first pass.
            final double ALLOWED_ERROR = 20.0;
            DjiMissionUtils.optimizeCornerRadius(missionSrc, ALLOWED_ERROR);
        }

        // iterate through yellow cards
        List<WaypointV2.Builder> mavicWaypointBuilders = new ArrayList<>();
        // True until the first waypoint of any kind is met. That waypoint always gets the straight
        // go-to-first mode with a 0.2 damping distance, whatever its own kind.
        boolean firstWaypointFound = true;
        // Set only by straight and spline waypoints, so a mission made only of stop-and-turn
        // waypoints never reports actions ignored on a curved path.
        boolean curvedWaypointFound = false;
        for (int i = 0, len = missionSrc.getMissionItemsCnt(); i < len; i++) {
            final MissionItem missionItem = missionSrc.getMissionItem(i);

            switch (missionItem.getType()) {
                case STRAIGHT_WAYPOINT: {
                    final StraightWaypoint straightWaypoint = (StraightWaypoint) missionItem;
                    final WaypointV2.Builder waypointBuilder = newDjiWaypoint(
                            straightWaypoint.getLat(),
                            straightWaypoint.getLon(),
                            (float) straightWaypoint.getAlt());

                    // The corner radius, already capped by optimizeCornerRadius, becomes the
                    // damping distance of a coordinated turn for every straight waypoint except
                    // the first.
                    final double cornerRadius = straightWaypoint.getCornerRadius();
                    WaypointV2FlightPathMode flightPathMode;
                    if (firstWaypointFound) {
                        firstWaypointFound = false;
                        flightPathMode = WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE;
                        waypointBuilder.setDampingDistance(0.2f);
                    } else {
                        flightPathMode = WaypointV2FlightPathMode.COORDINATE_TURN;
                        waypointBuilder.setDampingDistance((float) cornerRadius);
                    }
                    waypointBuilder.setFlightPathMode(flightPathMode);

                    mavicWaypointBuilders.add(waypointBuilder);
                    curvedWaypointFound = true;
                    break;
                }
                case STOP_AND_TURN_WAYPOINT: {
                    final StopAndTurnWaypoint stopAndTurnWp = (StopAndTurnWaypoint) missionItem;
                    WaypointV2.Builder djiWaypoint = newDjiWaypoint(
                            stopAndTurnWp.getLat(),
                            stopAndTurnWp.getLon(),
                            (float) stopAndTurnWp.getAlt());

                    WaypointV2FlightPathMode flightPathMode;
                    if (firstWaypointFound) {
                        firstWaypointFound = false;
                        flightPathMode = WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE;
                        djiWaypoint.setDampingDistance(0.2f);
                    } else {
                        // Stop-and-turn waypoints after the first get no damping distance, so the
                        // builder's default applies.
                        flightPathMode = WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP;
                    }
                    djiWaypoint.setFlightPathMode(flightPathMode);

                    mavicWaypointBuilders.add(djiWaypoint);
                    break;
                }
                case SPLINE_WAYPOINT: {
                    final SplineWaypoint splineWp = (SplineWaypoint) missionItem;
                    final WaypointV2.Builder djiWaypoint = newDjiWaypoint(
                            splineWp.getLat(),
                            splineWp.getLon(),
                            (float) splineWp.getAlt());
                    WaypointV2FlightPathMode flightPathMode;
                    if (firstWaypointFound) {
                        firstWaypointFound = false;
                        flightPathMode = WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE;
                        djiWaypoint.setDampingDistance(0.2f);
                    } else {
                        // Spline waypoints after the first are flown through on a
                        // continuous-curvature path, and no damping distance is set.
                        flightPathMode = WaypointV2FlightPathMode.CURVATURE_CONTINUOUS_PASSED;
                    }
                    djiWaypoint.setFlightPathMode(flightPathMode);

                    mavicWaypointBuilders.add(djiWaypoint);
                    curvedWaypointFound = true;
                    break;
                }

                // If both RTH and LAND items appear, whichever comes later in the list sets the
                // finished action. Without either, NO_ACTION from newWaypointMissionBuilder stays.
                case RETURN_TO_HOME: {
                    mavicWaypointMissionBuilder.setFinishedAction(MissionFinishedAction.GO_HOME);
                    break;
                }
                case LAND: {
                    mavicWaypointMissionBuilder.setFinishedAction(MissionFinishedAction.AUTO_LAND);
                    break;
                }

                // These items produce nothing in this pass. The command items below are handled in
                // the second pass, once every waypoint builder exists.
                case PANORAMA:
                case MISSION_PAUSE:
                case CAMERA_MEDIA_FILE_INFO:
                case TAKEOFF:
                    break;

                case POINT_OF_INTEREST:
                case CAMERA_TRIGGER:
                case CAMERA_ATTITUDE:
                case LIDAR_RECORDING_CONTROL:
                case CAMERA_SERIES_DISTANCE:
                case CAMERA_SERIES_TIME:
                case CHANGE_SPEED:
                case YAW:
                case WAIT:
                    break;

                default:
                    break;
            }
        }

        // This is either DEFAULT_FLIGHT_SPEED or the value picked by setAutoFlightSpeed. Every
        // waypoint flies at it until a CHANGE_SPEED item appears.
        final float flightSpeed = mavicWaypointMissionBuilder.getAutoFlightSpeed();
        // Sized by the clone's waypoint count, which has to agree with the number of builders made
        // in the first pass.
        final DjiWaypointV2ActionBuilder actionsBuilder = new DjiWaypointV2ActionBuilder(missionSrc.getWaypointCount());
        // Prefs may be null, and oblique capture is then left off.
        if (null != djiVsmPrefs && djiVsmPrefs.getObliqueCaptureEnabled()) {
            final float obliqueCaptureRoll = djiVsmPrefs.getObliqueCaptureRoll();
            actionsBuilder.enableObliqueCapture(obliqueCaptureRoll);
        }

        // Each item type is listed at most once thanks to the contains checks; the list reaches
        // the context only if a curved waypoint exists.
        final List<MissionItemType> actionsIgnoredAsPathCurved = new ArrayList<>();
        // Starts at -1 so the first waypoint item moves it to 0, the index of the first builder.
        int wpIndex = -1;
        // Carried forward: every later waypoint faces this point until a POINT_OF_INTEREST item
        // with mode NONE clears it.
        PointOfInterest curPOI = null;
        WaypointV2.Builder curWpBuilder = null;
        // Carried forward like curPOI, so a speed change applies to its own waypoint and to every
        // waypoint after it.
        float curChangeSpeed = flightSpeed;
        for (MissionItem mi : missionSrc.getMissionItems()) {
            switch (mi.getType()) {
                case STRAIGHT_WAYPOINT:
                case SPLINE_WAYPOINT:
                case STOP_AND_TURN_WAYPOINT:
                    // The true call is made before moveToNextWp, so it belongs to the previous
                    // waypoint, and the false call comes after it. For three waypoints the order
                    // is false@0, true@0, false@1, true@1, false@2, and the last true@2 is added
                    // after the loop.
                    if (wpIndex > -1) {
                        actionsBuilder.addStartStopAction(true);
                    }
                    wpIndex++;
                    actionsBuilder.moveToNextWp();
                    actionsBuilder.addStartStopAction(false);
                    curWpBuilder = mavicWaypointBuilders.get(wpIndex);
                    // Each waypoint uses its own speed rather than the mission-level one; a
                    // CHANGE_SPEED item that follows may still overwrite it.
                    curWpBuilder.setAutoFlightSpeed(curChangeSpeed);
                    curWpBuilder.setUsingWaypointAutoFlightSpeed(true);

                    // Waypoints after a POINT_OF_INTEREST item inherit its heading mode and
                    // coordinate here.
                    if (null != curPOI) {
                        curWpBuilder.setHeadingMode(WaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST);
                        LocationCoordinate2D poi = new LocationCoordinate2D(curPOI.getCoordinate());
                        curWpBuilder.setPointOfInterest(poi);
                    }
                    break;

                // Applies to the latest waypoint and is stored for the ones that follow; a request
                // above MAX_FLIGHT_SPEED is clipped to that limit. A CHANGE_SPEED before the first
                // waypoint is skipped here, and setAutoFlightSpeed covers that case.
                case CHANGE_SPEED: // piggyback on the "curPOI" way
                    if (curWpBuilder != null) {
                        if (mi instanceof ChangeSpeed) {
                            final ChangeSpeed changeSpeed = (ChangeSpeed) mi;
                            curChangeSpeed = (float) changeSpeed.getSpeed();
                            curChangeSpeed = Math.min(curChangeSpeed, MAX_FLIGHT_SPEED);
                            curWpBuilder.setAutoFlightSpeed(curChangeSpeed);
                            curWpBuilder.setUsingWaypointAutoFlightSpeed(true);
                        }
                    }
                    break;

                // Commands met before any waypoint are only logged and dropped, because the action
                // builder has no waypoint yet to attach them to.
                case CAMERA_SERIES_DISTANCE:
                    if (curWpBuilder != null && mi instanceof CameraSeriesDistance) {
                        actionsBuilder.addAction(mi);
                    } else {
                        Timber.e("Got CAMERA_TRIGGER, but NO waypoint");
                    }
                    break;
                case CAMERA_TRIGGER:
                    if (curWpBuilder != null && mi instanceof CameraTrigger) {
                        CameraTrigger action = (CameraTrigger) mi;
                        actionsBuilder.addAction(mi);
                    } else {
                        Timber.e("Got CAMERA_TRIGGER, but NO waypoint");
                    }
                    break;

                case CAMERA_ATTITUDE:
                    if (curWpBuilder != null) {
                        CameraAttitude ca = (CameraAttitude) mi;
                        // A non-zero zoom marks CAMERA_ATTITUDE as ignored on a curved path. The
                        // action itself is added whatever the zoom.
                        if (ca.getZoom() != 0) { // If zoom == 0, then ignore
                            if (!actionsIgnoredAsPathCurved.contains(mi.getType())) {
                                actionsIgnoredAsPathCurved.add(mi.getType());
                            }
                        }
                        actionsBuilder.addAction(mi);
                    } else {
                        Timber.e("Got CAMERA_ATTITUDE, but NO waypoint");
                    }
                    break;

                case YAW: {
                    if (curWpBuilder != null && mi instanceof Yaw) {
                        final Yaw yaw = (Yaw) mi;
                        // Manual heading lets the yaw action control heading at this waypoint. A
                        // later POINT_OF_INTEREST item can replace this mode on the same waypoint.
                        curWpBuilder.setHeadingMode(WaypointV2HeadingMode.MANUAL);
                        actionsBuilder.addAction(mi);
                    } else {
                        Timber.e("Got Wait, but NO waypoint");
                    }
                    break;
                }

                case CAMERA_SERIES_TIME: {
                    if (curWpBuilder != null && mi instanceof CameraSeriesTime) {
                        CameraSeriesTime seriesTime = (CameraSeriesTime) mi;
                        actionsBuilder.addAction(seriesTime);
                    } else {
                        Timber.e("Got CAMERA_TRIGGER, but NO waypoint");
                    }
                    break;
                }
                case LIDAR_RECORDING_CONTROL: {
                    // The context is flagged whenever lidar control is unsupported, even before
                    // the first waypoint. The action is added only where it is supported and a
                    // waypoint exists.
                    if (null != missionUploadingContext && !LidarService.getInstance().isLidarControlSupported()) {
                        missionUploadingContext.setLidarControlIgnored(true);
                    }

                    if (LidarService.getInstance().isLidarControlSupported()) {
                        if (curWpBuilder != null && mi instanceof LidarRecordingControl) {
                            final LidarRecordingControl lrc = (LidarRecordingControl) mi;
                            actionsBuilder.addAction(mi);
                        } else {
                            Timber.e("Got Wait, but NO waypoint");
                        }
                    }
                    break;
                }
                case WAIT: {
                    if (curWpBuilder != null && mi instanceof Wait) {
                        // Unlike CAMERA_ATTITUDE, WAIT is recorded as ignored on a curved path
                        // every time it is added.
                        if (!actionsIgnoredAsPathCurved.contains(mi.getType())) {
                            actionsIgnoredAsPathCurved.add(mi.getType());
                        }
                        actionsBuilder.addAction(mi);
                    } else {
                        Timber.e("Got Wait, but NO waypoint");
                    }
                    break;
                }
                case POINT_OF_INTEREST: {
                    if (curWpBuilder != null && mi instanceof PointOfInterest) {
                        curPOI = (PointOfInterest) mi;
                        // LOCATION keeps the point and NONE clears it. Any other mode throws,
                        // which aborts the whole generation.
                        switch (curPOI.getMode()) {
                            case LOCATION:
                                break;
                            case NONE:
                                curPOI = null;
                                break;
                            default:
                                throw new RuntimeException("Unhandled switch ");
                        }

                        if (null != curPOI) {
                            curWpBuilder.setHeadingMode(WaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST);
                            LocationCoordinate2D poi = new LocationCoordinate2D(curPOI.getCoordinate());
                            curWpBuilder.setPointOfInterest(poi);
                        } else {
                            // Clearing the point also returns the current waypoint to automatic
                            // heading; later waypoints keep the builder's default.
                            curWpBuilder.setHeadingMode(WaypointV2HeadingMode.AUTO);
                        }
                    } else {
                        Timber.e("Got POINT_OF_INTEREST, but NO waypoint");
                    }
                    break;
                }

                // These types only mattered in the first pass, where LAND and RETURN_TO_HOME set
                // the finished action.
                case LAND:
                case RETURN_TO_HOME:
                case TAKEOFF:
                case CAMERA_MEDIA_FILE_INFO:
                case MISSION_PAUSE:
                case PANORAMA:
                    break;

                // Unknown types are logged and skipped, not treated as errors.
                default:
                    Timber.e("Unsupported mission item %s", mi.getType().toString());
                    break;
            }
        }

        // Add stop to last
        final WaypointV2.Builder lastWp = mavicWaypointBuilders.get(mavicWaypointBuilders.size() - 1);
        lastWp.setFlightPathMode(WaypointV2FlightPathMode.STRAIGHT_OUT);
        lastWp.setDampingDistance(0.2f);
        // Closes the action group of the last waypoint, matching the true calls made before each
        // later waypoint.
        actionsBuilder.addStartStopAction(true);

        // Update mission context
        if (null != missionUploadingContext) {
            // Skipped when no straight or spline waypoint exists, so the context keeps whatever
            // ignored list it had before.
            if (curvedWaypointFound) {
                missionUploadingContext.setActionsIgnoredAsPathCurved(actionsIgnoredAsPathCurved);
            }

            // Cleared on each generation.
            missionUploadingContext.setFastestCameraSeriesTime(null);
        }

        // Add waypoints
        for (WaypointV2.Builder mavicWaypointBuilder : mavicWaypointBuilders) {
            mavicWaypointMissionBuilder.addWaypoint(mavicWaypointBuilder.build());
        }

        final DjiVehicleMissionBuilder vehicleMissionBuilder = new DjiVehicleMissionBuilder();
        // The action list is paired with the waypoint mission; it is indexed by the same waypoint
        // order.
        vehicleMissionBuilder.setWaypointMissionV2(mavicWaypointMissionBuilder.build(), actionsBuilder.build());
        return vehicleMissionBuilder.build();
    }

    /**
     * NO_ACTION and DEFAULT_FLIGHT_SPEED are only defaults; the first pass and setAutoFlightSpeed
     * may replace them.
     */
    private static WaypointV2Mission.Builder newWaypointMissionBuilder() {
        final WaypointV2Mission.Builder builder = new WaypointV2Mission.Builder();
        builder.setFinishedAction(MissionFinishedAction.NO_ACTION);
        builder.setAutoFlightSpeed(DEFAULT_FLIGHT_SPEED);
        builder.setMaxFlightSpeed(MAX_FLIGHT_SPEED);
        return builder;
    }

    /**
     * The go-to-first-waypoint mode is SAFELY for every generated mission.
     */
    private static void setGotoFirstWaypointMode(WaypointV2Mission.Builder builder) {
        builder.setGotoFirstWaypointMode(MissionGotoWaypointMode.SAFELY);
    }

    /**
     * CONTINUE keeps the mission running on RC loss (exit disabled) and stores WAIT in the parent.
     * Any other action enables exit and is stored unchanged, e.g. a return-home action gives exit
     * true and that same action.
     */
    private static void setExitMissionOnRCSignalLostEnabled(WaypointV2Mission.Builder builder, Mission mission) {
        final boolean isRcLostContinue;
        {
            EmergencyActionType rcLostAction = mission.missionAttributes.rcLostAction;
            isRcLostContinue = (rcLostAction == EmergencyActionType.CONTINUE);
            builder.setExitMissionOnRCSignalLostEnabled(!isRcLostContinue);
            setRCLostAction(isRcLostContinue ? EmergencyActionType.WAIT : rcLostAction);
        }
    }

    /**
     * With no ChangeSpeed at all, DEFAULT_FLIGHT_SPEED stays. Otherwise the change found right
     * after takeoff wins over the first one found, e.g. 8 first and 12 after takeoff gives 12,
     * then capped by MAX_FLIGHT_SPEED.
     */
    private static void setAutoFlightSpeed(WaypointV2Mission.Builder builder, Mission mission) {
        Double avgSpeed = DjiMissionUtils.findFirstChangeSpeed(mission);
        if (null != avgSpeed) {
            float speed = (float) avgSpeed.doubleValue();
            Double speedAfterTakeoff = DjiMissionUtils.findChangeSpeedJustAfterTakeoff(mission);

            //Double check mission speed
            if (speedAfterTakeoff != null) {
                speed = (float) speedAfterTakeoff.doubleValue();
            }

            //Double check speed limit
            speed = Math.min(speed, MAX_FLIGHT_SPEED);

            builder.setAutoFlightSpeed(speed);
        }
    }

    /**
     * Narrowing the altitude to float happens at the call sites, before it reaches this helper.
     */
    private static WaypointV2.Builder newDjiWaypoint(double lat, double lon, float alt) {
        WaypointV2.Builder djiWaypoint = new WaypointV2.Builder();

        djiWaypoint.setAltitude(alt);
        djiWaypoint.setCoordinate(new LocationCoordinate2D(lat, lon));

        return djiWaypoint;
    }

    /**
     * Builds a two-waypoint mission from the current position to the target, flown once with no
     * actions; RC loss does not exit it.
     */
    @Override
    public VehicleMission generateDjiTaskForClickAndGo(ClickAndGoTarget clickAndGoTarget,
                                                       LatLongAlt startPoint, VehicleModel vehicle,
                                                       DjiVsmPrefs djiVsmPrefs) {
        // generate task according to parameters
        final WaypointV2Mission.Builder mavicWaypointMissionBuilder = new WaypointV2Mission.Builder();

        mavicWaypointMissionBuilder.setRepeatTimes(1);
        mavicWaypointMissionBuilder.setGotoFirstWaypointMode(MissionGotoWaypointMode.SAFELY);
        mavicWaypointMissionBuilder.setExitMissionOnRCSignalLostEnabled(false);
        mavicWaypointMissionBuilder.setFinishedAction(MissionFinishedAction.NO_ACTION);
        // Caps the requested speed, e.g. any value above MAX_FLIGHT_SPEED is flown at
        // MAX_FLIGHT_SPEED.
        mavicWaypointMissionBuilder.setAutoFlightSpeed(clickAndGoTarget.speed > MAX_FLIGHT_SPEED ? MAX_FLIGHT_SPEED : (float) clickAndGoTarget.speed);
        mavicWaypointMissionBuilder.setMaxFlightSpeed(MAX_FLIGHT_SPEED);

        // add first waypoint, where vehicle currently is
        WaypointV2.Builder waypointBuilder = new WaypointV2.Builder();
        waypointBuilder.setCoordinate(new LocationCoordinate2D(startPoint.getLatitude(), startPoint.getLongitude()));
        waypointBuilder.setAltitude((float) startPoint.getAltitude());

        WaypointV2.Builder waypointBuilder2 = new WaypointV2.Builder();
        waypointBuilder2.setCoordinate(new LocationCoordinate2D(clickAndGoTarget.coordinate.getLatitude(), clickAndGoTarget.coordinate.getLongitude()));
        waypointBuilder2.setAltitude((float) clickAndGoTarget.coordinate.getAltitude());

        // Only with a heading does the target get stop-and-turn mode and automatic heading;
        // without one, both waypoints keep the builder defaults.
        if (clickAndGoTarget.heading != null) {
            double heading = MathUtils.addToCourse180(clickAndGoTarget.heading, 0.0);
            waypointBuilder2.setHeadingMode(WaypointV2HeadingMode.AUTO);
            waypointBuilder2.setFlightPathMode(WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP);

            // The double-to-int cast truncates toward zero, e.g. 45.7 becomes 45 and -45.7 becomes
            // -45. Both waypoints then get that same heading.
            short currentHeading = (short) (int) heading;
            waypointBuilder.setHeading(currentHeading);
            waypointBuilder2.setHeading(currentHeading);
        }

        mavicWaypointMissionBuilder.addWaypoint(waypointBuilder.build());
        mavicWaypointMissionBuilder.addWaypoint(waypointBuilder2.build());

        WaypointV2Mission mavicWaypontMission = mavicWaypointMissionBuilder.build();

        final DjiVehicleMissionBuilder vehicleMissionBuilder = new DjiVehicleMissionBuilder();
        // Passing null means this mission carries no action list.
        vehicleMissionBuilder.setWaypointMissionV2(mavicWaypontMission, null);
        return vehicleMissionBuilder.build();
    }

    /**
     * Flies back-and-forth passes across the figure's near end and then a U turn through D, C, B
     * to A. It uses the caller's builder, so repeat, speed and RC settings made before the call
     * carry over. Every waypoint keeps the same custom heading and the center's altitude.
     */
    public WaypointV2Mission getUFigurePointMission(WaypointV2Mission.Builder mavicWaypointMissionBuilder, CalibrationFigure figure) {
        double figureHeight = figure.getHeight();
        double figureWidth = figure.getWidth();

        LatLongAlt centerPoint = figure.getCenter();
        double elevation = centerPoint.getAltitude();

        double phi = Math.toRadians(figure.getHeading() + 180.0);
        double halfPi = Math.toRadians(90);
        // A pass count of zero or less falls back to 3.
        int passes = figure.getPasses() > 0 ? figure.getPasses() : 3;

        // Makes the width the longer side and turns the axis by 90 degrees, e.g. width 10 and
        // height 30 become width 30 and height 10 with phi reduced by 90 degrees; equal sides are
        // also turned.
        if (figureWidth <= figureHeight) {
            phi -= halfPi;
            double tmp = figureHeight;
            figureHeight = figureWidth;
            figureWidth = tmp;
        }

        // A single fixed heading, derived from the rotated axis minus 90 degrees and normalised to
        // ±180, used by every waypoint of the figure.
        float customHeading = MathUtils.toPlusMinus180((float) Math.toDegrees(phi) - 90F);

        WaypointDto A, B, C, D;
        List<WaypointDto> points = new ArrayList<>();

        // Damping distance for the D and B corners of the turn, e.g. height 20 gives (1.4142 - 1)
        // * 10 - 1 ≈ 3.14.
        double a = (Math.sqrt(2) - 1) * figureHeight / 2 - 1;
        // A and B are computed from the axis turned by 180 degrees and C and D from phi itself.
        // All four are computed before the pass loop because the turn is appended after the
        // passes.
        A = getVectorEnding(centerPoint, phi + halfPi * 2, figureHeight / 2, -figureWidth / 2, elevation, 0);
        B = getVectorEnding(centerPoint, phi + halfPi * 2, figureHeight / 2, figureWidth / 2 - figureHeight / 2 + (figureHeight / 4 - Math.sqrt(2) / 4 * a), elevation, 0);
        C = getVectorEnding(centerPoint, phi, 0, -figureWidth / 2 - (figureHeight / 4 - Math.sqrt(2) / 4 * a), elevation, 0);
        D = getVectorEnding(centerPoint, phi, figureHeight / 2, -(figureWidth / 2 - figureHeight / 2 + (figureHeight / 4 - Math.sqrt(2) / 4 * a)), elevation, 0);

        boolean firstPoint = true;
        // The passes count down, so for 3 passes the side sign runs 1, -1, 1 and the along-width
        // offset is w/2 - 0.3, w/2 - 0.2, w/2 - 0.1; each pass stops a little closer to the end.
        while (passes > 0) {
            int callIndex = passes % 2 == 0 ? -1 : 1;
            points.add(getVectorEnding(centerPoint, phi, callIndex * figureHeight / 2, figureWidth / 2 - 0.1 * passes, elevation, 0));
            passes--;
        }

        for (WaypointDto point : points) {
            WaypointV2.Builder waypoint = new WaypointV2.Builder();
            waypoint.setCoordinate(new LocationCoordinate2D(point.getLatitude(), point.getLongitude()));
            waypoint.setHeading(customHeading);
            waypoint.setHeadingMode(WaypointV2HeadingMode.WAYPOINT_CUSTOM);
            waypoint.setAltitude(elevation);

            // Only the first pass point gets the go-to-first mode with a long damping distance;
            // the rest are straight stop points.
            if (firstPoint) {
                firstPoint = false;
                waypoint.setFlightPathMode(WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE);
                waypoint.setDampingDistance((float) (figureWidth - figureHeight / 2 - a) - 1);
            } else {
                waypoint.setFlightPathMode(WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP);
            }

            mavicWaypointMissionBuilder.addWaypoint(waypoint.build());
        }

        // D, C and B form the curved turn with damping distances a, h/2 and a, added in that order
        // after the passes.
        WaypointV2.Builder waypoint = new WaypointV2.Builder();
        waypoint.setCoordinate(new LocationCoordinate2D(D.getLatitude(), D.getLongitude()));
        waypoint.setAltitude(elevation);
        waypoint.setDampingDistance((float) a);
        waypoint.setFlightPathMode(WaypointV2FlightPathMode.COORDINATE_TURN);
        waypoint.setHeading(customHeading);
        waypoint.setHeadingMode(WaypointV2HeadingMode.WAYPOINT_CUSTOM);
        mavicWaypointMissionBuilder.addWaypoint(waypoint.build());

        waypoint = new WaypointV2.Builder();
        waypoint.setCoordinate(new LocationCoordinate2D(C.getLatitude(), C.getLongitude()));
        waypoint.setAltitude(elevation);
        waypoint.setDampingDistance((float) (figureHeight / 2));
        waypoint.setFlightPathMode(WaypointV2FlightPathMode.COORDINATE_TURN);
        waypoint.setHeading(customHeading);
        waypoint.setHeadingMode(WaypointV2HeadingMode.WAYPOINT_CUSTOM);
        mavicWaypointMissionBuilder.addWaypoint(waypoint.build());

        waypoint = new WaypointV2.Builder();
        waypoint.setCoordinate(new LocationCoordinate2D(B.getLatitude(), B.getLongitude()));
        waypoint.setAltitude(elevation);
        waypoint.setDampingDistance((float) a);
        waypoint.setFlightPathMode(WaypointV2FlightPathMode.COORDINATE_TURN);
        waypoint.setHeading(customHeading);
        waypoint.setHeadingMode(WaypointV2HeadingMode.WAYPOINT_CUSTOM);
        mavicWaypointMissionBuilder.addWaypoint(waypoint.build());

        // A ends the figure straight out, with the same damping distance as the first pass point.
        waypoint = new WaypointV2.Builder();
        waypoint.setCoordinate(new LocationCoordinate2D(A.getLatitude(), A.getLongitude()));
        waypoint.setAltitude(elevation);
        waypoint.setDampingDistance((float) (figureWidth - figureHeight / 2 - a) - 1);
        waypoint.setFlightPathMode(WaypointV2FlightPathMode.STRAIGHT_OUT);
        waypoint.setHeading(customHeading);
        waypoint.setHeadingMode(WaypointV2HeadingMode.WAYPOINT_CUSTOM);
        mavicWaypointMissionBuilder.addWaypoint(waypoint.build());

        // The caller's builder is consumed and built here.
        return mavicWaypointMissionBuilder.build();
    }

    /**
     * Non-U figures come as a point list from getFigurePoints, while U figures are built by
     * getUFigurePointMission. Both are wrapped without actions.
     */
    @Override
    public VehicleMission generateDjiTaskForCalibrationFigure(CalibrationFigure figure,
                                                              LatLongAlt startPoint,
                                                              VehicleModel vehicle,
                                                              DjiVsmPrefs djiVsmPrefs) {
        // generate task according to parameters
        final WaypointV2Mission.Builder mavicWaypointMissionBuilder = new WaypointV2Mission.Builder();
        mavicWaypointMissionBuilder.setRepeatTimes(1);
        mavicWaypointMissionBuilder.setGotoFirstWaypointMode(MissionGotoWaypointMode.SAFELY);
        mavicWaypointMissionBuilder.setExitMissionOnRCSignalLostEnabled(false);
        mavicWaypointMissionBuilder.setFinishedAction(MissionFinishedAction.NO_ACTION);
        mavicWaypointMissionBuilder.setAutoFlightSpeed(figure.getSpeed() > MAX_FLIGHT_SPEED ? MAX_FLIGHT_SPEED : (float) figure.getSpeed());
        mavicWaypointMissionBuilder.setMaxFlightSpeed(MAX_FLIGHT_SPEED);

        WaypointV2Mission mavicWaypointMission;

        if (figure.getType() != Figure.U) {
            for (WaypointDto point : getFigurePoints(figure)) {
                WaypointV2.Builder waypointBuilder = new WaypointV2.Builder();
                waypointBuilder.setCoordinate(new LocationCoordinate2D(point.getLatitude(), point.getLongitude()));
                waypointBuilder.setHeadingMode(WaypointV2HeadingMode.AUTO);
                waypointBuilder.setAltitude(point.getElevation().floatValue());

                // A corner radius of at least 0.2 becomes the damping distance. Only a waypoint
                // that is not the first gets the curvature-continuous mode, so the first keeps the
                // builder's default mode.
                if (point.getCornerRadius() != null && point.getCornerRadius() >= 0.2) {
                    waypointBuilder.setDampingDistance(point.getCornerRadius().floatValue());
                    if (mavicWaypointMissionBuilder.getWaypoints().size() > 0) {
                        waypointBuilder.setFlightPathMode(WaypointV2FlightPathMode.CURVATURE_CONTINUOUS_PASSED);
                    }
                }

                mavicWaypointMissionBuilder.addWaypoint(waypointBuilder.build());
            }

            mavicWaypointMission = mavicWaypointMissionBuilder.build();
        } else {
            // Hands over the already configured builder, so repeat count, speed cap and RC
            // settings apply to the U path too.
            mavicWaypointMission = getUFigurePointMission(mavicWaypointMissionBuilder, figure);
        }

        final DjiVehicleMissionBuilder vehicleMissionBuilder = new DjiVehicleMissionBuilder();
        // Calibration figures carry no action list, the same as click-and-go.
        vehicleMissionBuilder.setWaypointMissionV2(mavicWaypointMission, null);
        return vehicleMissionBuilder.build();
    }
}
