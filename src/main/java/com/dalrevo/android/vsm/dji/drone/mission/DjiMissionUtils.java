/*
 * Checks, adjusts and describes drone missions before and after they are prepared for DJI
 * aircraft. The validators return a VsmException, or null when the mission passes.
 * generateMissionWarningText turns the flags gathered in a MissionUploadingContext into a
 * multi-line notice for the user. optimizeCornerRadius and clearVerticalWaypoints rewrite a
 * Mission in place, replacing, removing and re-radiusing its waypoint items. The remaining helpers
 * read bounding boxes, speeds, yaw presence and altitude references from a mission. Nothing is
 * kept between calls, so callers can use these methods in any order.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import android.content.Context;

import androidx.core.util.Pair;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.VehicleWaypoint;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.dto.MinMaxInt;
import com.dalrevo.android.model.dto.ValuePair;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.mission.items.command.ChangeSpeed;
import com.dalrevo.android.model.mission.items.command.Takeoff;
import com.dalrevo.android.model.mission.items.command.Wait;
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem;
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest;
import com.dalrevo.android.model.mission.items.spatial.StopAndTurnWaypoint;
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.model.utils.unitsystem.UnitSystemManager;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.systems.UnitSystem;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.android.vsm.dji.config.ProjectConfiguration;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;

import kotlin.Triple;

import timber.log.Timber;

/**
 * Holds no fields. Every method is static except setMinimalAltitude, which needs an instance.
 */
public final class DjiMissionUtils {

    /**
     * Largest allowed horizontal gap between consecutive waypoints, in meters; it is converted to
     * the user's length unit only for the error message.
     */
    public static final double MAX_DIST = 2000;
    /**
     * Smallest separation in meters; a pair of waypoints is too close only when both its
     * horizontal and its vertical gap fall below this value.
     */
    public static final double MIN_DIST = 0.5;
    public static final int MIN_WP_CNT = 2;
    static final int MIN_GIMBAL_PITCH = -90;
    /**
     * Wait items must last between MIN_WAIT_MS and this value, both inclusive; the error message
     * shows them divided by 1000, as 1 and 32 seconds.
     */
    public static final int MAX_WAIT_MS = 32000;
    public static final int MIN_WAIT_MS = 1000;
    /**
     * Passed as the upper bound of the gimbal pitch range shown in the adopted-pitch warning.
     */
    static final int MAX_GIMBAL_PITCH = 0;

    /**
     * Raise altitude to provided if less for all waypoints
     */
    public boolean setMinimalAltitude(Mission mission, float min) {
        // Becomes true as soon as any waypoint is raised, so the caller can tell whether the
        // mission changed.
        boolean res = false;
        for (int i = 0; i < mission.getWaypointCount(); i++) {
            MissionItem item = mission.getWaypointAt(i);
            // The coordinate is changed and then written back through setWpCoordinates, so the
            // waypoint holds the new altitude even if its getter returned a copy.
            LatLongAlt coordinate = getWpCoordinates(item);
            if (coordinate.getAltitude() < min) {
                coordinate.setAltitude(min);
                setWpCoordinates(item, coordinate);
                res = true;
            }
        }
        return res;
    }

    /**
     * Returns an error for the first waypoint whose altitude is at or above the fence's maximum
     * altitude, or null if none is. A maximum of zero or less turns the check off.
     */
    private static VsmException checkWaypointsForAltitudeExcess(Mission mission, VehicleModel model) {
        if (model.geoFence.maxAltitude > 0) {
            Double altLimit = model.geoFence.maxAltitude;
            for (MissionItem mi : mission.getMissionItems()) {
                // Non-waypoint items keep 0.0 here, and because the limit is positive this check
                // is reached only with a limit above zero, so such items can never trip it.
                Double altitude = 0.0;
                if (mi.isKindOfWaypoint()) {
                    altitude = ((BaseSpatialItem) mi).getAlt();
                }
                // The comparison is inclusive, so a waypoint exactly at the limit already counts
                // as out of the fence.
                if (altitude >= altLimit) {
                    return new VsmException(R.string.flight_path_altitude_is_out_of_fence);
                }
            }
        }
        return null;
    }

    /**
     * Checks a stored mission in a fixed order: altitude fence first, then item order and wait
     * durations in one pass, then the POI and yaw combination. Only the first problem found is
     * returned; null means the mission passed every check.
     */
    public static VsmException validateReceivedMission(Mission missionFromLocalStorage,
                                                       Context appContext,
                                                       BaseAppPrefs appPrefs,
                                                       VehicleModel vehicleModel) {

        VsmException excException = checkWaypointsForAltitudeExcess(missionFromLocalStorage, vehicleModel);
        if (excException != null) {
            return excException;
        }

        // Despite its name, this flag is set when a LAND item is seen. From then on, any later
        // LAND, TAKEOFF or waypoint item is rejected.
        boolean bWaitFound = false;
        boolean bCameraFound = false;
        boolean bYawFound = false;
        for (MissionItem mi : missionFromLocalStorage.getMissionItems()) {
            // The check runs before the switch, so the first LAND only sets the flag and the items
            // after it are the ones tested. Other commands, such as a WAIT after landing, are
            // still allowed.
            if (bWaitFound && (mi.getType() == MissionItemType.LAND
                    || mi.getType() == MissionItemType.TAKEOFF
                    || mi.isKindOfWaypoint())) {

                return new VsmException(R.string.land_segment_in_the_middle_of_mission);
            }

            switch (mi.getType()) {
                case LAND:
                    bWaitFound = true;
                    break;
                case POINT_OF_INTEREST:
                    bCameraFound = true;
                    break;
                case YAW:
                    bYawFound = true;
                    break;
                case WAIT:
                    int time = ((Wait) mi).getTime();
                    // For example, a wait of 500 ms or 40000 ms fails, while 1000 ms and 32000 ms
                    // pass.
                    if (!(MIN_WAIT_MS <= time && MAX_WAIT_MS >= time)) {
                        return new VsmException(R.string.wait_duration_is_out_of_range,
                                MIN_WAIT_MS / 1000, MAX_WAIT_MS / 1000);
                    }
                    break;
            }
        }

        // This check runs only after the whole list has been scanned, because the POI and the yaw
        // item may appear in either order.
        if (bCameraFound && bYawFound) {
            return new VsmException(R.string.yaw_action_is_incompatible_with_poi_action);
        }

        return null;
    }

    /**
     * Builds one warning per condition raised during upload preparation, each on its own line, and
     * returns null when there is nothing to report. A null argument is logged and also gives null,
     * so callers cannot tell it apart from "no warnings".
     */
    public static String generateMissionWarningText(Context context, MissionUploadingContext uploadingContext, VehicleModel vehicleModel) {
        StringBuilder result = new StringBuilder();

        if(context == null) {
            Timber.e(new IllegalArgumentException("Context is null"));
            return null;
        }

        if(uploadingContext == null) {
            Timber.e(new IllegalArgumentException("uploadingContext is null"));
            return null;
        }

        if(vehicleModel == null) {
            Timber.e(new IllegalArgumentException("Vehicle model is null"));
            return null;
        }

        if(uploadingContext.isDroneInDangerousMode()) {
            // Each block adds a line separator only when something is already written, so the
            // first warning never starts with an empty line.
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }

            result.append(context.getString(R.string.dji_route_warning_dangerous_mode));
        }

        if(uploadingContext.isMinimalAltitudeChangedAsInSimulator()) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }

            result.append(context.getString(R.string.dji_shared_sys_msg_mission_minimal_wp_altitude_warning));
        }

        if (uploadingContext.isGimbalPitchAdopted()) {
            MinMaxInt pitch = vehicleModel.gimbalAttitude.pitchCapability;

            // The capability's minimum is negated for display. A minimum of -90 shows as 90, and
            // 90 is also used when the model reports no pitch capability.
            int minPitch = pitch == null ? 90 : -pitch.min;

            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }

            result.append(context.getString(R.string.dji_route_warning_gimbal_pitch_adopted, MAX_GIMBAL_PITCH, minPitch));
        }

        if (uploadingContext.isCamActionsIgnoredAsNoCamera()) {

            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }

            result.append(context.getString(R.string.dji_shared_sys_msg_actions_ignored_no_camera));
        }

        List<Integer> changedTurnTypeWaypoints = uploadingContext.getWaypointsWithChangedTurnTypeToStraight();

        if (changedTurnTypeWaypoints.size() > 0) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }

            StringBuilder turnTypeUnsupportedMissionWP = new StringBuilder();

            // At most three waypoint numbers are listed. For example, [4, 7, 9, 12, 15] gives "4,
            // 7, 9" with the "full" message and a remaining count of 5 - 3 = 2, while [4, 7] gives
            // "4, 7" with the short message.
            int truncatedSize = 3;
            boolean isFullSize = changedTurnTypeWaypoints.size() <= truncatedSize;
            for (int i = 0; i < truncatedSize; i++) {
                if (i < changedTurnTypeWaypoints.size()) {
                    turnTypeUnsupportedMissionWP.append(String.format(Locale.US, "%d",changedTurnTypeWaypoints.get(i)));
                }
                // A comma is added only between numbers that are both written, so neither a
                // trailing comma nor a comma after the third entry appears.
                if (i < truncatedSize - 1 && i < changedTurnTypeWaypoints.size() - 1) {
                    turnTypeUnsupportedMissionWP.append(", ");
                }
            }

            if (isFullSize) {
                result.append(context.getString(R.string.dji_shared_sys_msg_turn_types_changed, turnTypeUnsupportedMissionWP.toString()));
            }

            if (!isFullSize) {
                result.append(context.getString(R.string.dji_shared_sys_msg_turn_types_changed_full,
                        turnTypeUnsupportedMissionWP.toString(), (changedTurnTypeWaypoints.size()-(truncatedSize))));
            }
        }

        if (uploadingContext.isCamAttitudeRollYawIgnored()) {

            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append(context.getString(R.string.dji_shared_sys_msg_actions_ignored_roll_yaw));
        }

        if (uploadingContext.isCamAttitudeYawIgnored()) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append(context.getString(R.string.dji_shared_sys_msg_actions_ignored_yaw));
        }

        if (uploadingContext.isCamByDistanceIgnored()) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append(context.getString(R.string.dji_shared_sys_msg_actions_ignored_by_distance_not_supported));
        }

        // The three branches are exclusive. If every action is dropped because the path is curved,
        // one general line replaces the per-type list. The panorama and too-many-actions notes
        // appear only when no actions were dropped for that reason.
        if (uploadingContext.isActionsIgnoredAsPathCurved()) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append(context.getString(R.string.dji_shared_sys_msg_all_actions_ignored_warning));
        } else if (uploadingContext.getActionsIgnoredAsPathCurved().size() > 0) {
            StringBuilder ignoredActionsNames = new StringBuilder();
            // The labels of the dropped action types are joined with ", " and inserted into the
            // resource string through String.format.
            for (MissionItemType t: uploadingContext.getActionsIgnoredAsPathCurved()) {
                if (ignoredActionsNames.length() != 0) {
                    ignoredActionsNames.append(", ");
                }
                ignoredActionsNames.append(t.getLabel());
            }
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append(String.format(context.getString(R.string.dji_shared_sys_msg_some_actions_ignored_warning), ignoredActionsNames.toString()));
        } else {
            // The map is keyed by waypoint index and then by panorama index within that waypoint,
            // both 0-based. The text adds one to each, so waypoint 0, panorama 1 prints as "WP #1:
            // Panorama #2".
            SortedMap<Integer, SortedMap<Integer, Integer>> spRes = uploadingContext.getPanorammaChangedOn();

            if (spRes != null && !spRes.isEmpty()) {
                if(result.length() > 0) {
                    result.append(StringUtils.NL);
                }
                for (Integer wpIndex : spRes.keySet()) {
                    SortedMap<Integer, Integer> item = spRes.get(wpIndex);

                    if (item == null) {
                        continue;
                    }

                    for (Integer stepIndex : item.keySet()) {
                        Integer step = item.get(stepIndex);
                        if(result.length() > 0) {
                            result.append(StringUtils.NL);
                        }
                        result.append(String.format(Locale.US, "WP #%d: Panorama #%d: angular step changed to %d deg", (wpIndex + 1), (stepIndex + 1), step));
                    }
                }

                // A single closing sentence follows the whole panorama list instead of each entry.
                result.append(StringUtils.NL);
                result.append("to match DJI limits.");
            }

            Set<Integer> overlimits = uploadingContext.getWaypointsWithOverlimitActionsCount();

            // The project configuration can suppress this warning even when some waypoints exceed
            // the action limit.
            if (overlimits != null && !overlimits.isEmpty() && !ProjectConfiguration.Companion.getInstance().hideTooManyActionsWarning()) {
                if(result.length() > 0) {
                    result.append(StringUtils.NL);
                }

                String indexes = StringUtils.join(overlimits.iterator(), ", ");

                result.append("Some waypoints have too many actions.");
                result.append(StringUtils.NL);
                result.append("Nr: ");
                result.append(indexes);
            }
        }

        // The rounding note is added after the branch above, whichever way it went, and is skipped
        // when the helper returns null or an empty string.
        String intervalsRoudingWarning = generateIntervalRoundingWarning(uploadingContext.getWpActions());
        if (intervalsRoudingWarning != null && !intervalsRoudingWarning.isEmpty()) {
            if(result.length() > 0) {
                result.append(StringUtils.NL);
            }
            result.append("Some camera series by time intervals has been rounded.");
            result.append(StringUtils.NL);
            result.append(intervalsRoudingWarning);
        }

        return result.length() > 0 ? result.toString() : null;
    }


    //Transform DJI error into readable text on screen
    public static String generateErrorDescriptionForPrepareFailure(DJIError error, VehicleModel vehicleModel) {
        // Starts from the DJI description and replaces it only for the known mission errors. For
        // errors that are not mission errors, a general hint about vehicle state or connection is
        // appended to the original text. The error must not be null because its description is
        // read first.
        String errorDescription = error.getDescription();

        if (error instanceof DJIMissionError) {
            DJIMissionError djiMissionError = (DJIMissionError) error;

            if (DJIMissionError.WAYPOINT_DISTANCE_TOO_LONG == djiMissionError) {
                errorDescription = "The distance between adjacent waypoints should be smaller than 2km. Note, that first and last waypoints are also considered as an adjacent.";
            } else if (DJIMissionError.TAKE_OFF == djiMissionError) {
                // Take-off errors keep DJI's own description unchanged.
                errorDescription = error.getDescription();
            } else if (DJIMissionError.RC_MODE_ERROR == djiMissionError && vehicleModel != null) {
                VehicleType droneType = vehicleModel.droneInfo.vehicleType;
                if (droneType == VehicleType.DJI_PHANTOM3_STA) {
                    errorDescription = "Mode error, please make sure the remote controller's mode switch S1 is down.";
                } else if (droneType == VehicleType.DJI_A3
                        || droneType == VehicleType.DJI_PHANTOM_4
                        || droneType == VehicleType.DJI_PHANTOM_4_PRO
                        || droneType == VehicleType.DJI_N3) {
                    errorDescription = "Mode error, please make sure the remote controller's mode switch is in 'P' mode.";
                }
            }
        } else {
            errorDescription += "\nAn error occurred during mission upload. Vehicle is in the wrong state or connection to vehicle is bad.";
        }

        return errorDescription;
    }

    /**
     * Checks a VehicleMission, as opposed to a Mission, for a minimum waypoint count and for the
     * gaps between each waypoint and the next one. The first failing pair is reported with 1-based
     * waypoint numbers and with the limit in the user's chosen length unit.
     */
    public static VsmException validateReceivedMission(VehicleMission missionFromLocalStorage,
                                                       Context appContext,
                                                       BaseAppPrefs appPrefs) {

        List<VehicleWaypoint> vehicleWaypoints = missionFromLocalStorage.getWaypointList();
        // The unit system is looked up before any check, since both distance messages need its
        // length provider.
        UnitSystem unitSystem = UnitSystemManager.getUnitSystem(appPrefs.getUnitSystemType());

        if (vehicleWaypoints.size() < MIN_WP_CNT) {
            return new VsmException(R.string.dji_shared_sys_msg_mission_minimal_wp);
        }

        // Only neighbouring pairs in list order are checked. The loop stops one short of the end
        // so that i + 1 always exists.
        for (int i = 0; i < vehicleWaypoints.size() - 1; i++) {
            VehicleWaypoint wp1 = vehicleWaypoints.get(i);
            VehicleWaypoint wp2 = vehicleWaypoints.get(i + 1);

            double distance = MathUtils.getDistance2D(new LatLong(wp1.getCordinate().getLatitude(), wp1.getCordinate().getLongitude()),
                    new LatLong(wp2.getCordinate().getLatitude(), wp2.getCordinate().getLongitude()));

            double deltaAltitude = wp2.getCordinate().getAltitude() - wp1.getCordinate().getAltitude();

            // The long-distance check looks only at horizontal distance, whatever the height
            // difference. For example, 2000 m or more between waypoints 3 and 4 of the list
            // reports "3" and "4".
            if (distance >= MAX_DIST) {
                LengthUnitProvider lengthUnitProvider = unitSystem.getLengthUnitProvider();

                return new VsmException(R.string.WAYPOINT_DISTANCE_TOO_LONG, (i + 1), (i + 2),
                        lengthUnitProvider.getFromMeters(MAX_DIST),
                        lengthUnitProvider.getDefLetter());
            }

            if (!isValidAdjacentMinDistance(distance, deltaAltitude)) {
                LengthUnitProvider lengthUnitProvider = unitSystem.getLengthUnitProvider();

                return new VsmException(R.string.WAYPOINT_DISTANCE_TOO_SHORT, (i + 1), (i + 2),
                        lengthUnitProvider.getFromMeters(MIN_DIST),
                        lengthUnitProvider.getDefLetter());
            }
        }

        return null;
    }

    /**
     * A pair is valid if either separation reaches MIN_DIST. For example, 0.3 m horizontally with
     * a 2 m climb passes, while 0.3 m horizontally with a 0.2 m climb fails.
     */
    private static boolean isValidAdjacentMinDistance(double horizontalDistance, double deltaAlt) {
        return !(horizontalDistance < MIN_DIST && Math.abs(deltaAlt) < MIN_DIST);
    }

    /**
     * Lists every time-based camera series whose interval in milliseconds is not a whole number of
     * seconds once rounded. It returns null when the map is null or empty, or when nothing was
     * rounded. Entries follow the HashMap's iteration order, not waypoint order.
     */
    public static String generateIntervalRoundingWarning(HashMap<Integer, OnWpActions> wpActions) {
        if (wpActions == null || wpActions.isEmpty()) {
            return null;
        }

        StringBuilder intervalRoundedWarn = new StringBuilder();
        boolean isFirst = true;
        for (OnWpActions onWpActions : wpActions.values()) {
            CameraSeriesTime time = onWpActions.seriesByTime;
            if (time == null) {
                continue;
            }

            // The rounded seconds are scaled back to milliseconds, so a 3000 ms interval that
            // rounds to 3 s is skipped.
            if (time.getRoundedIntervalInSeconds() * 1000 == time.getIntervalInMilliseconds()) {
                continue;
            }

            if (!isFirst) {
                intervalRoundedWarn.append(", ");
            }
            isFirst = false;

            // For example, a 2500 ms interval with a rounded value of 2 s is written as "2.5s to
            // 2s".
            intervalRoundedWarn.append(String.format(Locale.US, "%1.1fs to %ds",
                    (time.getIntervalInSecondsAsDouble()),
                    time.getRoundedIntervalInSeconds()));
        }

        String s = intervalRoundedWarn.toString();
        if (s.isEmpty()) {
            return null;
        }

        return s;
    }

    /**
     * Works in three passes. First it gives every straight waypoint a usable radius and converts
     * stop-and-turn waypoints at either end that touch a straight waypoint. Then it shrinks the
     * radii along each edge, shortest edge first, so neighbouring corner circles do not overlap.
     * Finally it turns straight waypoints left with a zero radius into stop-and-turn waypoints.
     * Items are changed in place, so a waypoint shared by two edges carries the first edge's
     * result into the second.
     */
    public static void optimizeCornerRadius(Mission mission, double rad) {
        final double fineRadius = 0.2f; //Means straight
        final double minRadius = 0.1; //Gap kept between the corner circles of adjacent waypoints

        int missionSize = mission.getWaypointCount();
        List<Triple<MissionItem, MissionItem, Double>> edgeList = new ArrayList<>();

        for (int i = 0; i < missionSize; i++) {
            MissionItem mi = mission.getWaypointAt(i);

            if (mi.getType() == MissionItemType.STRAIGHT_WAYPOINT) {
                StraightWaypoint sItem = (StraightWaypoint) mi;

                // The first and last straight waypoints always get the small radius, so the path
                // is not rounded at its ends whatever radius they held.
                if ((i == 0) || (missionSize == (i + 1))) {
                    sItem.setCornerRadius(fineRadius);
                } else {
                    double currRad = sItem.getCornerRadius();
                    // A positive radius below fineRadius is raised to it, zero means "use the
                    // default" and becomes rad, and larger radii are kept as given.
                    if (currRad > 0 && currRad < fineRadius) {
                        sItem.setCornerRadius(fineRadius);
                    } else if (currRad == 0) {
                        sItem.setCornerRadius(rad);
                    } else if (currRad < 0) {
                        throw new IllegalArgumentException(String.format(
                                "Max corner radius can't be negative. WP #%d, rad=%f", i, currRad));
                    }
                }
            } else if (mi.getType() == MissionItemType.STOP_AND_TURN_WAYPOINT) {
                if (((i == 0) && (missionSize > 1) &&
                        (mission.getWaypointAt(i + 1).getType() == MissionItemType.STRAIGHT_WAYPOINT))
                        ||
                        ((i == missionSize - 1) && (missionSize > 1) &&
                                (mission.getWaypointAt(i - 1).getType() == MissionItemType.STRAIGHT_WAYPOINT))) {
                    //Connection with STRAIGHT_WAYPOINT on the start or end of mission is not supported
                    StopAndTurnWaypoint stwp = (StopAndTurnWaypoint) mi;
                    // The replacement keeps only the coordinate; any other settings of the
                    // stop-and-turn waypoint are not copied.
                    StraightWaypoint swp = new StraightWaypoint(stwp.getCoordinate());
                    swp.setCornerRadius(fineRadius);
                    mi = swp;

                    mission.replace(i, swp);
                    if (i > 0) {
                        // The edge added in the previous iteration still points to the replaced
                        // item, so it is rebuilt to point to the new straight waypoint, which is
                        // the one later passes will change.
                        Triple<MissionItem, MissionItem, Double> lastEdge = edgeList.remove(edgeList.size() - 1);
                        edgeList.add(new Triple<>(lastEdge.getFirst(), swp, lastEdge.getThird()));
                    }
                }

            }

            // Each edge is built from mi, which may already be the replacement, and the next
            // waypoint in the mission.
            if (i < missionSize - 1) {
                Pair<MissionItem, MissionItem> pair = new Pair<>(mi, mission.getWaypointAt(i + 1));
                addWpEdgeToSortedList(pair, edgeList);
            }
        }

        // Edges are sorted by 3D length in ascending order, so the tightest gaps are settled first
        // and longer edges then work with radii already reduced.
        Collections.sort(edgeList, (t1, t2) -> Double.compare(t1.getThird(), t2.getThird()));

        List<Double> wpRads = new ArrayList<>();

        for (Triple<MissionItem, MissionItem, Double> edge : edgeList) {
            LatLongAlt coord1 = getWpCoordinates(edge.component1());
            LatLongAlt coord2 = getWpCoordinates(edge.component2());
            // Fitting is checked against horizontal distance, while the sort above used 3D
            // distance.
            double distance = MathUtils.getDistance2D(coord1, coord2);
            Double rad1 = getStraightWpCornerRadius(edge.component1());
            // Stop-and-turn endpoints have no radius and take part as 0.
            if (rad1 == null) {
                rad1 = 0.;
            }
            Double rad2 = getStraightWpCornerRadius(edge.component2());
            if (rad2 == null) {
                rad2 = 0.;
            }

            double radSum = rad1 + rad2;

            // Edges shorter than fineRadius + minRadius (about 0.3 m) get a zero radius at both
            // straight ends. The last pass then turns those ends into stop-and-turn waypoints.
            if (distance < fineRadius + minRadius)
            {
                //Several miss items exist within one point. It's useless to create circular path. Let's will make path as straight lines
                trySetStraightWpCornerRadius(edge.component1(), 0.);
                trySetStraightWpCornerRadius(edge.component2(), 0.);
            } else if (radSum >= distance - minRadius && distance > 0) {
                // Both radii are scaled so they fill 95% of the gap, but a radius is kept as it
                // was if scaling would push it below fineRadius. For example, with distance 10,
                // rad1 8 and rad2 6, the factor is 10 / 14 * 0.95 ≈ 0.679, which gives about 5.43
                // and 4.07 (sum 9.5, within 9.9).
                double factor = distance / radSum * 0.95;
                rad1 = ((rad1 * factor) >= fineRadius) ? rad1 * factor : rad1;
                rad2 = ((rad2 * factor) >= fineRadius) ? rad2 * factor : rad2;

                // If the fineRadius floor left the sum too large, only the larger radius is cut to
                // leave a minRadius gap. For example, with distance 1, rad1 0.2 and rad2 5,
                // scaling gives 0.2 and about 0.913, and rad2 is then cut to 1 - 0.2 - 0.1 = 0.7.
                if (rad1 + rad2 > distance - minRadius) {
                    if ((rad1 > rad2) && (rad1 > (distance - rad2 - minRadius))) {
                        rad1 = distance - rad2 - minRadius;
                    } else if ((rad2 >= rad1) && (rad2 > (distance - rad1 - minRadius))) {
                        rad2 = distance - rad1 - minRadius;
                    }
                }

                // These throws stop the whole optimisation if the trimming still could not fit
                // both circles into the edge or produced a negative radius.
                if (rad1 + rad2 > distance) {
                    throw new IllegalArgumentException(String.format(
                            "Unable to optimize corner radiuses [%f,%f - %f,%f.rad: %f-%f, dist: %f]",
                            coord1.getLatitude(), coord1.getLongitude(),
                            coord2.getLatitude(), coord2.getLongitude(),
                            rad1, rad2, distance));
                }
                if (rad1 + rad2 < 0 || rad1 < 0 || rad2 < 0) {
                    throw new IllegalArgumentException(String.format(
                            "Max corner radius can't be negative. radSum=%f",
                            rad1 + rad2));
                }

                trySetStraightWpCornerRadius(edge.component1(), rad1);
                trySetStraightWpCornerRadius(edge.component2(), rad2);
            }
        }

        //Any straight WP with zero radius becomes a stop and turn waypoint
        for (int i = 0; i < missionSize; i++)
        {
            // missionSize is still valid here because replace keeps the item count.
            MissionItem mi = mission.getWaypointAt(i);

            if (mi.getType() == MissionItemType.STRAIGHT_WAYPOINT) {
                StraightWaypoint sItem = (StraightWaypoint) mi;
                Double currRad = sItem.getCornerRadius();

                // Radii are re-checked after the edge pass, since that pass can also have written
                // them.
                if (currRad < 0) {
                    throw new IllegalArgumentException(String.format(
                            "Max corner radius can't be negative. WP #%d, rad=%f", i, currRad));
                } else if (currRad == 0) {
                    // As in the first pass, the stop-and-turn waypoint is built from the
                    // coordinate alone.
                    StopAndTurnWaypoint stwp = new StopAndTurnWaypoint(sItem.getCoordinate());
                    mission.replace(i, stwp);
                }
            }
        }
    }

    /**
     * Appends the edge with its 3D length; the list is not kept in order here, and the caller
     * sorts it afterwards. A null endpoint throws.
     */
    private static void addWpEdgeToSortedList(Pair<MissionItem, MissionItem> edge, List<Triple<MissionItem, MissionItem, Double>> wpEdges) {
        if (edge.first == null || edge.second == null) {
            throw new RuntimeException("One of mission items in edge is null");
        }
        double distance = MathUtils.getDistance3D(getWpCoordinates(edge.first), getWpCoordinates(edge.second));
        Triple<MissionItem, MissionItem, Double> item = new Triple<>(edge.first, edge.second, distance);
        wpEdges.add(item);
    }

    /**
     * Returns null for items that are not waypoints, so callers that use the result directly must
     * pass waypoints only.
     */
    private static LatLongAlt getWpCoordinates(MissionItem mi) {
        return mi.isKindOfWaypoint() ? ((BaseSpatialItem) mi).getCoordinate() : null;
    }

    private static void setWpCoordinates(MissionItem mi, LatLongAlt coord) {
        if (mi.isKindOfWaypoint()) {
            ((BaseSpatialItem) mi).setCoordinate(coord);
        }
    }

    /**
     * Returns null, not zero, for anything other than a straight waypoint, so callers can tell "no
     * radius" apart from a zero radius.
     */
    private static Double getStraightWpCornerRadius(MissionItem mi) {
        return mi.getType() == MissionItemType.STRAIGHT_WAYPOINT ?
                ((StraightWaypoint) mi).getCornerRadius() :
                null;
    }

    /**
     * Returns whether the radius was written; stop-and-turn and other items are left unchanged.
     */
    private static boolean trySetStraightWpCornerRadius(MissionItem mi, double rad) {
        if (mi.getType() == MissionItemType.STRAIGHT_WAYPOINT) {
            ((StraightWaypoint) mi).setCornerRadius(rad);
            return true;
        }

        return false;
    }

    // detect sequence of actions that reset series by time at the start of target waypoint
    public static boolean smartSeriesStop(int whichWpNumber, Mission m) {
        int wps = m.getWaypointCount();

        if (whichWpNumber <= 0) {
            return false;
        }

        // Compared with the waypoint count, so the final waypoint always stops a running series.
        if (whichWpNumber >= wps - 1) {
            return true;
        }

        List<MissionItem> actions = m.getMissionItems();

        boolean cameraActions = false;
        for (int i = 0; i < actions.size(); i++) {
            if (MissionItemType.isCameraActionType(actions.get(i).getType())) {
                cameraActions = true;
            }
        }

        // With no camera actions at all there is no series to stop.
        if (!cameraActions) {
            return false;
        }

        // Counts waypoints seen so far. Actions after waypoint k belong to k, and actions before
        // the first waypoint get -1 and count as "previous".
        int wid = -1;
        CameraSeriesTime prev = null;
        CameraSeriesTime next = null;
        for (int i = 0; i < actions.size(); i++) {
            MissionItem action = actions.get(i);
            MissionItemType a = action.getType();

            if (action.isKindOfWaypoint()) {
                wid++;
                continue;
            }

            switch (a) {
                case CAMERA_SERIES_TIME:
                    //Take all previous before this waypoint only
                    if (wid < whichWpNumber) {
                        prev = (CameraSeriesTime) action;
                    } else if (wid == whichWpNumber) {
                        // Later series items on the same waypoint overwrite earlier ones, so prev
                        // and next are the last series before the target and the last series on
                        // it.
                        next = (CameraSeriesTime) action;
                    }

                    break;
                case CAMERA_TRIGGER:
                case PANORAMA:
                    //it means all previous series should stop
                    if (wid == whichWpNumber) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        // A series missing on either side is treated as a change, so the function returns true.
        if (prev == null || next == null) {
            return true;
        }

        // Returns false only for two identical endless series, meaning the same interval with
        // quantity 0 on both. For example, qty 0 at 2000 ms on both sides continues the series,
        // while qty 5 on both sides still stops it.
        return !(prev.getQty() == next.getQty()
                && prev.getIntervalInMilliseconds() == next.getIntervalInMilliseconds() && prev.getQty() == 0);
    }

    /**
     * @return List of real world LatLong corresponding to each mission waypoint.
     */
    public static List<LatLong> getVisibleCoords(Mission mission) {
        // Points of interest whose mode is NONE are left out, and so are coordinates that fail
        // isValid. An empty or null mission gives an empty list, never null.
        List<LatLong> latLongList = new ArrayList<>();
        if (mission != null && !mission.getMissionItems().isEmpty()) {
            for (MissionItem item : mission.getMissionItems()) {
                if (item instanceof MissionItem.SpatialItem) {
                    if (item.getType() != MissionItemType.POINT_OF_INTEREST
                            || ((PointOfInterest) item).getMode() != PointOfInterest.RegionOfInterestType.NONE) {
                        LatLong coord = ((MissionItem.SpatialItem) item).getCoordinate();
                        if (coord.isValid()) {
                            latLongList.add(coord);
                        }
                    }
                }
            }
        }
        return latLongList;
    }

    /**
     * Returns null when the mission has no waypoints to bound; otherwise it returns the box
     * enlarged by scaleFactor.
     */
    public static ValuePair<LatLong, LatLong> getMissionExtendedBoundingBox(Mission mission, double scaleFactor) {
        ValuePair<LatLong, LatLong> bb = getMissionBoundingBox(mission);
        if (bb == null) {
            return null;
        }
        return extendBoundingBox(bb, scaleFactor);
    }

    /**
     * Enlarges the box along its diagonal and ignores its sides. Each corner is moved in the
     * direction away from the other corner by half the growth in diagonal length. For example, a
     * 1000 m diagonal with factor 1.5 moves each corner 250 m, which gives a 1500 m diagonal.
     */
    public static ValuePair<LatLong, LatLong> extendBoundingBox(ValuePair<LatLong, LatLong> bb, double scaleFactor) {
        LatLong minCoord = bb.a;
        LatLong maxCoord = bb.b;
        double rectH = MathUtils.getDistance2D(minCoord, maxCoord);
        double rectHead = MathUtils.getHeadingFromCoordinates180(minCoord, maxCoord);
        double rectHeadCounter = MathUtils.getHeadingFromCoordinates180(maxCoord, minCoord);
        double extensionHeigh = (rectH * scaleFactor - rectH) / 2;
        double extendedCornerDistance = rectH + extensionHeigh;
        // Moving from the max corner towards the min corner by the full diagonal plus the
        // extension goes past the min corner. This result is the new south-west-side corner, which
        // is why it is returned first.
        LatLong maxCoordExt = MathUtils.newCoordFromBearingAndDistance(maxCoord, rectHeadCounter, extendedCornerDistance);
        LatLong minCoordExt = MathUtils.newCoordFromBearingAndDistance(minCoord, rectHead, extendedCornerDistance);
        return new ValuePair<>(maxCoordExt, minCoordExt);
    }

    /**
     * Bounds waypoints only; commands and other spatial items do not widen the box. Returns null
     * if no waypoint was found.
     */
    public static ValuePair<LatLong, LatLong> getMissionBoundingBox(Mission mission) {
        if (mission == null || mission.getMissionItems().isEmpty()) {
            return null;
        }

        Double minLat = null;
        Double maxLat = null;
        Double minLon = null;
        Double maxLon = null;
        for (MissionItem item : mission.getMissionItems()) {
            if (item.isKindOfWaypoint()) {
                BaseSpatialItem wp = (BaseSpatialItem) item;
                minLat = MathUtils.minOrNull(wp.getLat(), minLat);
                maxLat = MathUtils.maxOrNull(wp.getLat(), maxLat);
                minLon = MathUtils.minOrNull(wp.getLon(), minLon);
                maxLon = MathUtils.maxOrNull(wp.getLon(), maxLon);
            }
        }

        if (minLat == null || maxLat == null || minLon == null || maxLon == null) {
            return null;
        }

        return new ValuePair<>(new LatLong(minLat, minLon), new LatLong(maxLat, maxLon));
    }

    // process situation when second waypoint is on same Lat, Lon with previous but
    // with different altitude
    public static void clearVerticalWaypoints(Mission mission, double minimalVerticalAltitudeDif_m) {
        int size = mission.getMissionItemsCnt();
        for (int i = 0; i < size - 1; i++) {
            MissionItem mi1 = mission.getMissionItem(i);
            if (!mi1.isKindOfWaypoint()) {
                continue;
            }
            int j;
            // Non-waypoint items between the two are skipped when looking for the partner, so
            // commands do not separate a vertical pair.
            for (j = i + 1; j < size; j++) {
                if (mission.getMissionItem(j).isKindOfWaypoint()) {
                    break;
                }
            }
            // no further waypoint found
            if (j >= size) {
                continue;
            }

            BaseSpatialItem wp1 = (BaseSpatialItem) mission.getMissionItem(i);
            BaseSpatialItem wp2 = (BaseSpatialItem) mission.getMissionItem(j);

            // Coordinates are compared with exact equality, so points that differ only slightly
            // are treated as separate.
            if ((wp1.getLat() != wp2.getLat()) || (wp1.getLon() != wp2.getLon())) {
                continue;
            }

            // For an exact duplicate, only the second waypoint is removed, and the commands
            // between the two stay attached to the first.
            if (wp1.getAlt() == wp2.getAlt()) {
                mission.removeMissionItem(j);
                clearVerticalWaypoints(mission, minimalVerticalAltitudeDif_m);
                return;
            } else if (Math.abs(wp1.getAlt() - wp2.getAlt()) < minimalVerticalAltitudeDif_m) {
                wp1.getCoordinate().setAltitude(wp2.getAlt());
                // Removal runs from the highest index down, so each removal leaves the smaller
                // indices still to be removed unchanged.
                for (int k = j; k > i; k--) {
                    mission.removeMissionItem(k);
                }
                clearVerticalWaypoints(mission, minimalVerticalAltitudeDif_m);
                return;
            }
        }
    }

    public static boolean isLanding(MissionItem item) {
        return item.getType() == MissionItemType.LAND;
    }

    public static int getEmergencyActionTypeName(EmergencyActionType emergencyActionType) {
        // Maps each emergency action to its string resource id. A value without a case falls
        // through to the exception below, and a null argument fails at the switch with a
        // NullPointerException.
        switch (emergencyActionType) {
            case RTH:
                return com.dalrevo.android.model.R.string.RTH;
            case LAND:
                return com.dalrevo.android.model.R.string.LAND;
            case WAIT:
                return com.dalrevo.android.model.R.string.WAIT;
            case CONTINUE:
                return com.dalrevo.android.model.R.string.CONTINUE;
        }

        throw new RuntimeException("Unhandled switch ");
    }

    public static BaseSpatialItem findFirstWp(Mission mission) {
        for (MissionItem mi : mission.getMissionItems()) {
            if (mi.isKindOfWaypoint())
                return (BaseSpatialItem) mi;
        }
        return null;
    }

    /**
     * Returns the speed of the first speed-change command anywhere in the mission, or null if
     * there is none.
     */
    public static Double findFirstChangeSpeed(Mission mission) {
        for (MissionItem mi : mission.getMissionItems()) {
            if (mi instanceof ChangeSpeed) {
                return ((ChangeSpeed) mi).getSpeed();
            }
        }
        return null;
    }

    /**
     * Looks only at the first Takeoff item. It returns a speed only when the item directly after
     * that takeoff is a speed change, and returns null in every other case, including when the
     * takeoff is the last item.
     */
    public static Double findChangeSpeedJustAfterTakeoff(Mission mission) {
        for (int i = 0; i < mission.getMissionItems().size(); i++) {
            MissionItem item = mission.getMissionItems().get(i);
            if (item instanceof Takeoff) {
                if (++i < mission.getMissionItems().size()) {
                    item = mission.getMissionItems().get(i);
                    if (item instanceof ChangeSpeed) {
                        return ((ChangeSpeed) item).getSpeed();
                    }
                    return null;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Scans the whole list so that the last speed change wins; null if there is none.
     */
    public static Double findLastChangeSpeed(Mission mission) {
        Double result = null;
        for (MissionItem mi : mission.getMissionItems()) {
            if (mi instanceof ChangeSpeed) {
                result = ((ChangeSpeed) mi).getSpeed();
            }
        }

        return result;
    }

    public static boolean hasYaw(Mission m) {
        boolean result = false;
        for (MissionItem mi : m.getMissionItems()) {
            if (mi.getType() == MissionItemType.YAW) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Prefers the mission's explicit altitude origin. Otherwise it uses the ground elevation of
     * the first waypoint, and 0 when the mission has no waypoints.
     */
    public static double getAltitudeOriginOrFirstWpElevation(Mission m) {
        if (m.altitudeOrigin != null) {
            return m.altitudeOrigin;
        }
        BaseSpatialItem wp = findFirstWp(m);
        return wp == null ? 0 : wp.groundElevation;
    }
}
