package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.ClickAndGoTarget;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;

/**
 * An interface with some DJI-specific utils.
 */
public interface DjiMissionSpecificUtils {

    // minimal waypoint altitude in the simulator
    float WP_ALTITUDE_MIN_SIMULATOR = 2f;

    // return-to-home altitude limits
    int MIN_RTH_ALT = 20;
    /**
     * Altitudes are in metres.
     */
    int MAX_RTH_ALT = 500;

    // max flight speed
    float MAX_FLIGHT_SPEED = 15f;


    /**
     * Waypoint count limits for a mission; a mission with fewer or more points than these bounds
     * is outside the range.
     */
    int MIN_WP_CNT = 2;                           // minimal waypoint count in mission
    int MAX_WP_CNT = 65536;                           // maximal waypoint count in mission

    /**
     * Distance limit to the first waypoint, in the same units as MathUtils distances.
     */
    double MAX_DIST_TO_FIRST_WP = 30.0;  // max distance to the first waypoint


    /**
     * Generates a DJI-specific vehicle mission by a given Mission reference.
     *
     * @param mission A reference to the Mission. Will be used to generate Waypoints and flight commands.
     * @param vehicleModel A reference to the vehicle model.
     * @param vsmPrefs DJI-specific settings.
     * @param camera the camera, may be null.
     * @param uploadingContext the uploading context, may be null.
     * @throws VsmException Thrown when the mission is incorrect.
     */
    VehicleMission generateVehicleMission(Mission mission, VehicleModel vehicleModel, DjiVsmPrefs vsmPrefs, Camera camera, MissionUploadingContext uploadingContext) throws VsmException;

    /**
     * Builds a mission that flies the given calibration figure, starting from the home location.
     */
    VehicleMission generateDjiTaskForCalibrationFigure(CalibrationFigure calibrationFigure, LatLongAlt homeLocation, VehicleModel vehicleModel, DjiVsmPrefs vsmPrefs) throws VsmException;

    /**
     * Builds a mission that flies to the given click-and-go target.
     */
    VehicleMission generateDjiTaskForClickAndGo(ClickAndGoTarget dest, LatLongAlt homeLocation, VehicleModel vehicleModel, DjiVsmPrefs vsmPrefs) throws VsmException;

    /**
     * Builds a mission from the given Mission for a restart. Camera and context may be null, as in
     * generateVehicleMission.
     */
    VehicleMission generateDjiTaskForMissionRestart(Mission mission, VehicleModel vehicleModel, DjiVsmPrefs vsmPrefs, Camera camera, MissionUploadingContext uploadingContext) throws VsmException;
}
