/*
 * Builds a waypoint mission for the SDK's WaypointMission builder in one pass over the mission
 * items. Each waypoint-kind item opens a new waypoint, and every later non-waypoint item is
 * attached to it: as a native waypoint action, a waypoint field, a mission-wide setting, or an
 * entry in the uploading context keyed by waypoint index. Before that pass, a scan decides whether
 * the path is curved, and on a curved path the native actions are only recorded as ignored. The
 * uploading context is optional throughout; when it is null, everything it would record is lost.
 * The click-and-go and calibration-figure builders share a separate preset builder for guided
 * flight.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.connector.dto.WaypointDto;
import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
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
import com.dalrevo.android.model.mission.items.command.Panorama;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.command.Yaw;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.android.vsm.dji.mission.DjiVehicleMissionBuilder;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionGotoWaypointMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Turns a mission into a first-version waypoint mission: waypoints with the aircraft's own
 * actions (photo, gimbal pitch, yaw, stay), camera series as waypoint intervals, and the actions
 * the aircraft cannot do (zoom, speed, media info, pause, time series) kept in the uploading
 * context for the app to carry out on reaching the waypoint. A curved path (a straight waypoint
 * with a corner radius, or a spline one) makes the aircraft skip its waypoint actions.
 */
public final class DjiMissionV1SpecificUtils extends AbstractDjiMissionSpecificUtils {
    /**
     * Used as the cruise speed when the mission has no change-speed item at all.
     */
    static final float DEFAULT_FLIGHT_SPEED = 5.0F;
    /**
     * Gimbal pitch range in degrees; a requested pitch outside it is clamped into it.
     */
    static final int MIN_GIMBAL_PITCH = -90;
    static final int MAX_GIMBAL_PITCH = 0;
    /**
     * Upper bound for a stay action in milliseconds; a 45000 ms wait becomes 32000.
     */
    static final int MAX_STAY_MS = 32000;

    @Override
    public VehicleMission generateDjiTaskForMissionRestart(Mission missionSrc,
                                                           VehicleModel vehicle,
                                                           DjiVsmPrefs djiVsmPrefs,
                                                           Camera camera,
                                                           MissionUploadingContext missionUploadingContext) {
        // The full mission is built first; the line below then overrides the return-altitude flag
        // that generateVehicleMission set from doNotModifyRTH.
        final VehicleMission vehicleMission = generateVehicleMission(missionSrc, vehicle, djiVsmPrefs, camera, missionUploadingContext);
        // do not set actual return altitude if it was not changed forcibly
        if (missionUploadingContext != null) {
            missionUploadingContext.setIsNeedSetReturnAlt(missionSrc.transientAttributes.forceReturnAltitudeChange);
        }
        return vehicleMission;
    }

    @Override
    public VehicleMission generateVehicleMission(Mission missionSrc,
                                                 VehicleModel vehicle,
                                                 DjiVsmPrefs djiVsmPrefs,
                                                 Camera camera,
                                                 MissionUploadingContext missionUploadingContext) {
        // Later steps change the mission object (vertical waypoint clearing, corner radius
        // optimization, the series start flag), and they all work on what getClone returns rather
        // than on the argument as passed.
        missionSrc = missionSrc.getClone();
        DjiMissionUtils.clearVerticalWaypoints(missionSrc, 0.5);

        if (missionUploadingContext != null) {
            missionUploadingContext.setSourceMission(missionSrc);
            // Home must be set explicitly unless the home source is the launch position.
            missionUploadingContext.setIsNeedSetHome(missionSrc.missionAttributes.getHomeLocationSourceType() != HomeLocationSourceType.LAUNCH_POSITION);
            missionUploadingContext.setIsNeedSetReturnAlt(!missionSrc.missionAttributes.doNotModifyRTH);
        }

        final WaypointMission.Builder builder = new WaypointMission.Builder();
        builder.setMissionID(missionSrc.routeId);
        builder.maxFlightSpeed(MAX_FLIGHT_SPEED);
        // These are defaults only; the item loop can later replace the heading mode and the
        // finished action.
        builder.gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY);
        builder.headingMode(WaypointMissionHeadingMode.AUTO);
        builder.finishedAction(WaypointMissionFinishedAction.NO_ACTION);
        builder.repeatTimes(1);

        final EmergencyActionType rcLostAction = missionSrc.missionAttributes.rcLostAction;
        // CONTINUE is translated in two ways: the mission does not exit on signal loss, and the
        // inherited RC-lost action is given WAIT instead of CONTINUE. Any other action exits the
        // mission and is passed on as it is.
        final boolean isRcLostContinue = rcLostAction == EmergencyActionType.CONTINUE;
        builder.setExitMissionOnRCSignalLostEnabled(!isRcLostContinue);
        setRCLostAction(isRcLostContinue ? EmergencyActionType.WAIT : rcLostAction);

        float speed = DEFAULT_FLIGHT_SPEED;
        // The starting speed has three levels of fallback. If there is no change-speed item, it
        // stays at the default of 5. Otherwise a change-speed found just after takeoff is
        // preferred over the first one. For example, a first value of 8 with one after takeoff of
        // 3 gives 3, and the result is then capped at MAX_FLIGHT_SPEED.
        final Double firstSpeed = DjiMissionUtils.findFirstChangeSpeed(missionSrc);
        if (firstSpeed != null) {
            final Double speedAfterTakeoff = DjiMissionUtils.findChangeSpeedJustAfterTakeoff(missionSrc);
            speed = (float) (speedAfterTakeoff != null ? speedAfterTakeoff : firstSpeed).doubleValue();
        }
        speed = Math.min(speed, MAX_FLIGHT_SPEED);
        builder.autoFlightSpeed(speed);

        // A straight waypoint with a corner radius or a spline waypoint makes the whole path
        // curved.
        boolean curved = false;
        // The first matching item decides; the flight path mode applies to the whole mission, so
        // one rounded corner makes every segment curved.
        for (MissionItem mi : missionSrc.getMissionItems()) {
            if (mi.getType() == MissionItemType.SPLINE_WAYPOINT
                    || (mi.getType() == MissionItemType.STRAIGHT_WAYPOINT && ((StraightWaypoint) mi).getCornerRadius() > 0)) {
                curved = true;
                break;
            }
        }
        if (curved) {
            // Radii are adjusted (with 20.0) before the waypoints are built, so the loop below
            // reads the adjusted values.
            DjiMissionUtils.optimizeCornerRadius(missionSrc, 20.0);
        }
        builder.flightPathMode(curved ? WaypointMissionFlightPathMode.CURVED : WaypointMissionFlightPathMode.NORMAL);

        final List<Waypoint> waypoints = new ArrayList<>();
        final List<MissionItemType> actionsIgnoredAsPathCurved = new ArrayList<>();
        Waypoint current = null;
        // Starts at -1 so the first waypoint gets index 0. Every index passed to the uploading
        // context matches the position in the waypoints list.
        int wpIndex = -1;
        // Carried forward, so each waypoint inherits the latest change-speed seen before it.
        float currentSpeed = speed;
        for (MissionItem mi : missionSrc.getMissionItems()) {
            if (mi.isKindOfWaypoint()) {
                final BaseSpatialItem spatial = (BaseSpatialItem) mi;
                current = new Waypoint(spatial.getLat(), spatial.getLon(), (float) spatial.getAlt());
                current.speed = currentSpeed;
                if (curved && mi.getType() == MissionItemType.STRAIGHT_WAYPOINT) {
                    // On a curved path, a straight waypoint's radius is raised to at least 0.2 m;
                    // a radius of 0 becomes 0.2. Spline waypoints keep the SDK's default radius.
                    current.cornerRadiusInMeters = (float) Math.max(0.2, ((StraightWaypoint) mi).getCornerRadius());
                }
                waypoints.add(current);
                wpIndex++;
                if (missionUploadingContext != null) {
                    // Registers the waypoint index with a null item, so the context has an entry
                    // for every waypoint even when it has no app-side actions.
                    missionUploadingContext.addOnWaypointAction(wpIndex, null);
                }
                continue;
            }
            // Items before the first waypoint have nowhere to attach. Takeoff and change-speed are
            // skipped quietly, since the speed lookup above already used the latter; any other
            // type is logged as an error and dropped.
            if (current == null) {
                if (mi.getType() != MissionItemType.TAKEOFF && mi.getType() != MissionItemType.CHANGE_SPEED) {
                    Timber.e("Got %s, but NO waypoint", mi.getType());
                }
                continue;
            }
            switch (mi.getType()) {
                case RETURN_TO_HOME:
                    // The finished action applies to the whole mission, so if both return-to-home
                    // and land appear, the later one wins.
                    builder.finishedAction(WaypointMissionFinishedAction.GO_HOME);
                    break;
                case LAND:
                    builder.finishedAction(WaypointMissionFinishedAction.AUTO_LAND);
                    break;
                case CHANGE_SPEED:
                    // The new speed holds from this waypoint on; the app also sets it when the
                    // aircraft reaches the waypoint.
                    currentSpeed = (float) Math.min(((ChangeSpeed) mi).getSpeed(), MAX_FLIGHT_SPEED);
                    current.speed = currentSpeed;
                    addOnWpAction(missionUploadingContext, wpIndex, mi);
                    break;
                case CAMERA_ZOOM:
                case CAMERA_MEDIA_FILE_INFO:
                case MISSION_PAUSE:
                    addOnWpAction(missionUploadingContext, wpIndex, mi);
                    break;
                case CAMERA_SERIES_TIME: {
                    // The time series is started by the app on reaching the waypoint, not by the
                    // aircraft. The context keeps the series with the smallest interval: with
                    // intervals of 2000 ms and then 1000 ms, the 1000 ms one is kept; on a tie the
                    // first stays.
                    final CameraSeriesTime series = (CameraSeriesTime) mi;
                    series.transientAtrStartOnWpReached = true;
                    addOnWpAction(missionUploadingContext, wpIndex, series);
                    if (missionUploadingContext != null) {
                        final CameraSeriesTime fastest = missionUploadingContext.getFastestCameraSeriesTime();
                        if (fastest == null || series.getIntervalInMilliseconds() < fastest.getIntervalInMilliseconds()) {
                            missionUploadingContext.setFastestCameraSeriesTime(series);
                        }
                    }
                    break;
                }
                case CAMERA_SERIES_DISTANCE:
                    // Distance series become the aircraft's own per-waypoint photo interval and
                    // are not sent to the uploading context.
                    current.shootPhotoDistanceInterval = (float) ((CameraSeriesDistance) mi).getDistance();
                    break;
                case POINT_OF_INTEREST: {
                    final PointOfInterest poi = (PointOfInterest) mi;
                    // Heading mode and point of interest apply to the whole mission. The last
                    // point-of-interest item wins, and a non-location one switches the heading
                    // back to AUTO.
                    if (poi.getMode() == PointOfInterest.RegionOfInterestType.LOCATION) {
                        builder.headingMode(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST);
                        builder.setPointOfInterest(new LocationCoordinate2D(poi.getLat(), poi.getLon()));
                    } else {
                        builder.headingMode(WaypointMissionHeadingMode.AUTO);
                    }
                    break;
                }
                case CAMERA_TRIGGER:
                case CAMERA_ATTITUDE:
                case YAW:
                case WAIT:
                case PANORAMA:
                    if (curved) {
                        // Each ignored action type is recorded once, however many times it occurs.
                        if (!actionsIgnoredAsPathCurved.contains(mi.getType())) {
                            actionsIgnoredAsPathCurved.add(mi.getType());
                        }
                        break;
                    }
                    // A false return means the waypoint ran out of action slots; only the waypoint
                    // index is reported, not the item.
                    if (!addWaypointActions(current, mi, wpIndex, missionUploadingContext)) {
                        if (missionUploadingContext != null) {
                            missionUploadingContext.tooManyActions(wpIndex);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The ignored list is handed over only for curved paths; on a normal path the context's
        // list is left untouched.
        if (missionUploadingContext != null && curved) {
            missionUploadingContext.setActionsIgnoredAsPathCurved(actionsIgnoredAsPathCurved);
        }

        builder.waypointList(waypoints);
        // The count is set explicitly and must equal the list size.
        builder.waypointCount(waypoints.size());

        return new DjiVehicleMissionBuilder().setWaypointMission(builder.build()).build();
    }

    private static void addOnWpAction(MissionUploadingContext context, int wpIndex, MissionItem item) {
        if (context != null) {
            context.addOnWaypointAction(wpIndex, item);
        }
    }

    /**
     * Returns false when the waypoint could not hold all the actions.
     */
    private static boolean addWaypointActions(Waypoint wp, MissionItem mi, int wpIndex, MissionUploadingContext context) {
        switch (mi.getType()) {
            case CAMERA_TRIGGER: {
                final CameraTrigger trigger = (CameraTrigger) mi;
                switch (trigger.getMode()) {
                    case START_RECORDING:
                        // Trigger modes other than the two recording modes, whatever they are, all
                        // become a single photo.
                        return wp.addAction(new WaypointAction(WaypointActionType.START_RECORD, 0));
                    case STOP_RECORDING:
                        return wp.addAction(new WaypointAction(WaypointActionType.STOP_RECORD, 0));
                    default:
                        return wp.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
                }
            }
            case CAMERA_ATTITUDE: {
                final CameraAttitude attitude = (CameraAttitude) mi;
                // Only pitch is sent to the aircraft. Any roll or yaw component just raises a flag
                // in the context, and an attitude without pitch adds no action but still counts as
                // success.
                if ((attitude.isRollAvailable() || attitude.isYawAvailable()) && context != null) {
                    context.setIsCamAttitudeRollYawIgnored(true);
                }
                if (!attitude.isPitchAvailable()) {
                    return true;
                }
                // The pitch is rounded, then clamped into -90..0, and the clamping is flagged. For
                // example, 15.4 rounds to 15 and is clamped to 0; -120 becomes -90.
                int pitch = (int) Math.round(attitude.getPitch());
                if (pitch < MIN_GIMBAL_PITCH || pitch > MAX_GIMBAL_PITCH) {
                    pitch = Math.max(MIN_GIMBAL_PITCH, Math.min(MAX_GIMBAL_PITCH, pitch));
                    if (context != null) {
                        context.setIsGimbalPitchAdopted(true);
                    }
                }
                return wp.addAction(new WaypointAction(WaypointActionType.GIMBAL_PITCH, pitch));
            }
            case YAW: {
                final int heading = (int) MathUtils.toPlusMinus180(((Yaw) mi).getAngle());
                return wp.addAction(new WaypointAction(WaypointActionType.ROTATE_AIRCRAFT, heading));
            }
            case WAIT: {
                final int time = Math.min(((Wait) mi).getTime(), MAX_STAY_MS);
                return wp.addAction(new WaypointAction(WaypointActionType.STAY, time));
            }
            case PANORAMA: {
                // A photo at each step from the current heading over the panorama's angle. A step
                // too small for the actions left is widened, and the change noted.
                final Panorama panorama = (Panorama) mi;
                final double angle = Math.abs(panorama.getAngle());
                double step = Math.abs(panorama.getStepAngle());
                // Each panorama step takes two slots (rotate and photo), so free is the number of
                // whole steps that still fit. An odd leftover slot is not used.
                final int free = (Waypoint.MAX_ACTION_COUNT - wp.waypointActions.size()) / 2;
                // A zero step angle and a full waypoint both return false, and the caller reports
                // either one as too many actions.
                if (step <= 0 || free <= 0) {
                    return false;
                }
                int steps = (int) Math.floor(angle / step);
                if (steps > free) {
                    // Suppose free is 5, the angle is 360 and the step is 30. That gives 12 steps,
                    // which is more than 5, so the step is widened to ceil(360 / 5) = 72 and
                    // exactly 5 steps are made. The context gets the original step and the widened
                    // one.
                    final int adopted = (int) Math.ceil(angle / free);
                    if (context != null) {
                        context.panorammaAdopted(wpIndex, (int) step, adopted);
                    }
                    step = adopted;
                    steps = free;
                }
                boolean all = true;
                for (int i = 1; i <= steps; i++) {
                    // Each heading is the absolute angle i * step, run through toPlusMinus180, not
                    // an offset added to the previous heading.
                    final int heading = (int) MathUtils.toPlusMinus180(i * step);
                    // The loop does not stop on a failed add; all remaining actions are still
                    // tried, and only the overall result reports the failure.
                    all &= wp.addAction(new WaypointAction(WaypointActionType.ROTATE_AIRCRAFT, heading));
                    all &= wp.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
                }
                return all;
            }
            default:
                return true;
        }
    }

    @Override
    public VehicleMission generateDjiTaskForClickAndGo(ClickAndGoTarget clickAndGoTarget,
                                                       LatLongAlt startPoint,
                                                       VehicleModel vehicle,
                                                       DjiVsmPrefs djiVsmPrefs) {
        // Guided missions start from the preset builder, so their speed is capped the same way and
        // they never exit on RC signal loss.
        final WaypointMission.Builder builder = newGuidedBuilder(clickAndGoTarget.speed);

        final Waypoint start = new Waypoint(startPoint.getLatitude(), startPoint.getLongitude(), (float) startPoint.getAltitude());
        final Waypoint target = new Waypoint(clickAndGoTarget.coordinate.getLatitude(),
                clickAndGoTarget.coordinate.getLongitude(), (float) clickAndGoTarget.coordinate.getAltitude());
        // Without a target heading, both waypoints keep the builder's AUTO heading mode. With one,
        // both points get the same heading, and the aircraft is switched to use waypoint headings.
        if (clickAndGoTarget.heading != null) {
            final int heading = (int) MathUtils.addToCourse180(clickAndGoTarget.heading, 0.0);
            builder.headingMode(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING);
            start.heading = heading;
            target.heading = heading;
        }
        builder.addWaypoint(start);
        builder.addWaypoint(target);
        builder.waypointCount(2);

        return new DjiVehicleMissionBuilder().setWaypointMission(builder.build()).build();
    }

    @Override
    public VehicleMission generateDjiTaskForCalibrationFigure(CalibrationFigure figure,
                                                              LatLongAlt startPoint,
                                                              VehicleModel vehicle,
                                                              DjiVsmPrefs djiVsmPrefs) {
        final WaypointMission.Builder builder = newGuidedBuilder(figure.getSpeed());
        // The figure is always flown as a curved path, but only points with a radius of at least
        // 0.2 m get one; a null or smaller radius leaves the SDK default.
        builder.flightPathMode(WaypointMissionFlightPathMode.CURVED);

        int count = 0;
        for (WaypointDto point : getFigurePoints(figure)) {
            final Waypoint wp = new Waypoint(point.getLatitude(), point.getLongitude(), point.getElevation().floatValue());
            if (point.getCornerRadius() != null && point.getCornerRadius() >= 0.2) {
                wp.cornerRadiusInMeters = point.getCornerRadius().floatValue();
            }
            builder.addWaypoint(wp);
            // Counted by hand because the figure points come as an iterable; the count must match
            // the waypoints added.
            count++;
        }
        builder.waypointCount(count);

        return new DjiVehicleMissionBuilder().setWaypointMission(builder.build()).build();
    }

    private static WaypointMission.Builder newGuidedBuilder(double speed) {
        final WaypointMission.Builder builder = new WaypointMission.Builder();
        builder.repeatTimes(1);
        builder.gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY);
        builder.setExitMissionOnRCSignalLostEnabled(false);
        builder.finishedAction(WaypointMissionFinishedAction.NO_ACTION);
        builder.headingMode(WaypointMissionHeadingMode.AUTO);
        builder.flightPathMode(WaypointMissionFlightPathMode.NORMAL);
        builder.maxFlightSpeed(MAX_FLIGHT_SPEED);
        // The requested speed is capped at MAX_FLIGHT_SPEED before narrowing to float; anything at
        // or below the cap is passed on as it is.
        builder.autoFlightSpeed(speed > MAX_FLIGHT_SPEED ? MAX_FLIGHT_SPEED : (float) speed);
        return builder;
    }
}
