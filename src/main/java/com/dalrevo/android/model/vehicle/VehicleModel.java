/*
 * Holds the state of one connected vehicle: public variable objects that aircraft callbacks fill,
 * plus setters for the values the station reads, which go to the container as key/value telemetry.
 * Every setter funnels into report, which compares the value with the last one stored for its key
 * and calls TelemetryUpdated only for a first value or a change. Position, Speed, TakeOffPosition
 * and GimbalAttitude also receive the container when they are built; the other variables are built
 * without it. Capabilities are taken from the vehicle type once and are not refreshed here.
 */
package com.dalrevo.android.model.vehicle;

import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.model.vehicle.variables.Attitude;
import com.dalrevo.android.model.vehicle.variables.Batteries;
import com.dalrevo.android.model.vehicle.variables.Capabilities;
import com.dalrevo.android.model.vehicle.variables.Failsafe;
import com.dalrevo.android.model.vehicle.variables.GeoFence;
import com.dalrevo.android.model.vehicle.variables.GimbalAttitude;
import com.dalrevo.android.model.vehicle.variables.Home;
import com.dalrevo.android.model.vehicle.variables.Imu;
import com.dalrevo.android.model.vehicle.variables.Info;
import com.dalrevo.android.model.vehicle.variables.MemoryCard;
import com.dalrevo.android.model.vehicle.variables.MissionInfo;
import com.dalrevo.android.model.vehicle.variables.ObstacleInfo;
import com.dalrevo.android.model.vehicle.variables.Position;
import com.dalrevo.android.model.vehicle.variables.RemoteController;
import com.dalrevo.android.model.vehicle.variables.Speed;
import com.dalrevo.android.model.vehicle.variables.TakeOffPosition;
import com.dalrevo.android.model.vehicle.variables.VehicleState;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * State of the connected vehicle. The callbacks of the aircraft fill the variables; the values the
 * station reads (modes, command availability, guided target and figure) are set here and reported
 * to the container under its telemetry keys, each only when it changes.
 */
public class VehicleModel {

    public final Info droneInfo;
    public final Capabilities capabilities;
    public final VehicleState vehicleState = new VehicleState();
    public final MissionInfo missionInfo = new MissionInfo();
    public final Position position;
    public final Speed speed;
    public final Attitude attitude = new Attitude();
    public final Home home = new Home();
    public final TakeOffPosition takeOffPosition;
    public final Imu imu = new Imu();
    public final MemoryCard memoryCard = new MemoryCard();
    public final Batteries batteries = new Batteries();
    public final Failsafe failsafe = new Failsafe();
    public final GeoFence geoFence = new GeoFence();
    public final GimbalAttitude gimbalAttitude;
    public final RemoteController remoteController = new RemoteController();
    public final ObstacleInfo obstacleInfo = new ObstacleInfo();

    /**
     * Receives every changed value from report; the constructor also passes the same container to
     * four of the variables.
     */
    private final VehicleModelContainer vehicleModelContainer;

    /**
     * Last value reported for each key, so repeats are not reported again.
     */
    private final Map<String, Object> reportedValues = new HashMap<>();

    /**
     * vehicleType must not be null, since getCapabilities is called on it. Each model starts with
     * an empty reportedValues, so a new model reports every key again on its first set.
     */
    public VehicleModel(VehicleModelContainer vehicleModelContainer, VehicleType vehicleType, String vehicleId) {
        this.vehicleModelContainer = vehicleModelContainer;
        droneInfo = new Info(vehicleType, vehicleId);
        capabilities = vehicleType.getCapabilities();
        position = new Position(vehicleModelContainer);
        speed = new Speed(vehicleModelContainer);
        takeOffPosition = new TakeOffPosition(vehicleModelContainer);
        gimbalAttitude = new GimbalAttitude(vehicleModelContainer);
    }

    public void setControlMode(int controlMode) {
        report(VehicleModelContainer.CONTROL_MODE, controlMode);
    }

    /**
     * A null flight mode counts as a value: after 3, setFlightMode(null) reports null once, and a
     * second null is skipped.
     */
    public void setFlightMode(Integer flightMode) {
        report(VehicleModelContainer.FLIGHT_MODE, flightMode);
    }

    public void setAutopilotStatus(Integer autopilotStatus) {
        report(VehicleModelContainer.AUTOPILOT_STATUS, autopilotStatus);
    }

    /**
     * The first call reports even false, so the container learns the starting availability of each
     * command; later calls report only a flip.
     */
    public void setCommandReturnHome(boolean available) {
        report(VehicleModelContainer.COMMAND_RETURN_HOME, available);
    }

    public void setCommandManual(boolean available) {
        report(VehicleModelContainer.COMMAND_MANUAL, available);
    }

    public void setCommandAuto(boolean available) {
        report(VehicleModelContainer.COMMAND_AUTO, available);
    }

    public void setCommandPause(boolean available) {
        report(VehicleModelContainer.COMMAND_PAUSE, available);
    }

    public void setCommandResume(boolean available) {
        report(VehicleModelContainer.COMMAND_RESUME, available);
    }

    /**
     * Click and go is the station's guided command.
     */
    public void setCommandClickAndGo(boolean available) {
        report(VehicleModelContainer.COMMAND_GUIDED, available);
    }

    public void setCommandWaypoint(boolean available) {
        report(VehicleModelContainer.COMMAND_WAYPOINT, available);
    }

    public void setCalibrationFigureAvailability(boolean available) {
        report(VehicleModelContainer.COMMAND_FIGURE, available);
    }

    public void setCommandMissionUpload(boolean available) {
        report(VehicleModelContainer.COMMAND_MISSION_UPLOAD, available);
    }

    public void setCommandMissionSetHome(boolean available) {
        report(VehicleModelContainer.COMMAND_MISSION_SET_HOME, available);
    }

    public void setCommandJoystick(boolean available) {
        report(VehicleModelContainer.COMMAND_JOYSTICK, available);
    }

    public void setCommandDirectVehicleControl(boolean available) {
        report(VehicleModelContainer.COMMAND_DIRECT_VEHICLE_CONTROL, available);
    }

    public void setCommandLand(boolean available) {
        report(VehicleModelContainer.COMMAND_LAND, available);
    }

    public void setCommandTakeoff(boolean available) {
        report(VehicleModelContainer.COMMAND_TAKEOFF, available);
    }

    public void setCommandCameraTrigger(boolean available) {
        report(VehicleModelContainer.COMMAND_CAMERA_TRIGGER, available);
    }

    /**
     * Latitude, longitude and altitude are separate keys, so moving the target due north reports
     * only GUIDED_TARGET_LAT, and a target that moves on all three axes reaches the container as
     * three separate updates.
     */
    public void setGuidedLat(Double latitude) {
        report(VehicleModelContainer.GUIDED_TARGET_LAT, latitude);
    }

    public void setGuidedLng(Double longitude) {
        report(VehicleModelContainer.GUIDED_TARGET_LNG, longitude);
    }

    public void setGuidedAltAMSL(Double altitudeAmsl) {
        report(VehicleModelContainer.GUIDED_TARGET_ALTAMSL, altitudeAmsl);
    }

    /**
     * The figure is reported by its position in Figure, the order the station was given it in.
     */
    public void setFigure(Figure figure) {
        // Reordering Figure's constants changes the numbers the station receives. A null figure
        // reports null, which never equals an ordinal, so clearing a set figure is always reported
        // once.
        report(VehicleModelContainer.FIGURE, figure == null ? null : figure.ordinal());
    }

    public void setFigureCenterLat(Double latitude) {
        report(VehicleModelContainer.FIGURE_CENTER_LAT, latitude);
    }

    public void setFigureCenterLon(Double longitude) {
        report(VehicleModelContainer.FIGURE_CENTER_LON, longitude);
    }

    public void setFigureAltAmsl(Double altitudeAmsl) {
        report(VehicleModelContainer.FIGURE_ALT_AMSL, altitudeAmsl);
    }

    public void setFigureWidth(Double width) {
        report(VehicleModelContainer.FIGURE_WIDTH, width);
    }

    public void setFigureHeight(Double height) {
        report(VehicleModelContainer.FIGURE_HEIGHT, height);
    }

    public void setFigureDirectionAngle(Double angle) {
        report(VehicleModelContainer.FIGURE_DIRECTION_ANGLE, angle);
    }

    public void setFigurePasses(Integer passes) {
        report(VehicleModelContainer.FIGURE_PASSES, passes);
    }

    /**
     * The first value of a key is always reported, later ones only when they differ.
     */
    private void report(String key, Object value) {
        // The check and the put share one lock, so two threads reporting the same new value for a
        // key cannot both see it as changed.
        synchronized (reportedValues) {
            // containsKey is needed because get also returns null for a missing key; without it, a
            // first null such as setGuidedLat(null) on a new model would match the absent entry
            // and never be reported. Values are compared with equals, so a Double 1.0 after a
            // Double 1.0 is skipped.
            if (reportedValues.containsKey(key) && Objects.equals(reportedValues.get(key), value)) {
                return;
            }
            reportedValues.put(key, value);
        }
        // The container is called after the lock is released, so its code never runs while other
        // setters wait on the map. Because of this, two threads storing different values for one
        // key may reach the container in a different order than they were stored.
        vehicleModelContainer.TelemetryUpdated(key, value);
    }
}
