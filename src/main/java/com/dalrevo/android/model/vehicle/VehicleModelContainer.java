/*
 * Keeps the current VehicleModel and sends two kinds of notification to listeners. connect builds
 * a new VehicleModel that is handed this container, and disconnect clears it; both then pass the
 * current value (null after disconnect) to every VehicleModelChangeListener. TelemetryUpdated
 * sends each key/value pair to every registered OnTelemetryUpdated listener. The two listener
 * collections use separate locks, so model changes and telemetry delivery do not block each other.
 * The class also publishes a set of public string constants.
 */
package com.dalrevo.android.model.vehicle;

import com.dalrevo.android.model.vehicle.type.VehicleType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VehicleModelContainer {

    /**
     * Guarded by synchronizing on the set itself; because the field is public, any outside code
     * that iterates it must take the same lock. Being a HashSet, adding the same listener twice
     * keeps one entry, and notification order is unspecified.
     */
    public final Set<VehicleModelChangeListener> vehicleModelChangeListeners = new HashSet<>();
    public static final String CONTROL_MODE = "ucs_control_mode";
    public static final String FLIGHT_MODE = "ucs_flight_mode";

    public static final String FIGURE = "figure";

    public static final String FIGURE_ALT_AMSL = "figure_alt_amsl";
    public static final String FIGURE_WIDTH = "figure_width";
    public static final String FIGURE_HEIGHT = "figure_height";
    public static final String FIGURE_DIRECTION_ANGLE = "figure_direction_angle";
    public static final String FIGURE_CENTER_LAT = "figure_center_lat";
    public static final String FIGURE_CENTER_LON = "figure_center_lon";
    public static final String FIGURE_PASSES = "figure_number_of_cycles";

    public static final String RANGEFINDER_DIST = "rangefinder_dist";
    public static final String RANGEFINDER_ALT_RAW = "rangefinder_alt_raw";
    public static final String RANGEFINDER_LAT = "rangefinder_lat";
    public static final String RANGEFINDER_LON = "rangefinder_lon";

    public static final String TAKEOFF_LAT = "ucs_takeoff_lat";
    public static final String TAKEOFF_LNG = "ucs_takeoff_lng";
    public static final String AUTOPILOT_STATUS = "ucs_autopilot_status";
    public static final String GSC_LINK = "ucs_gsc_link";
    public static final String RC_LINK = "ucs_rc_link";
    public static final String CURRENT_COMMAND = "ucs_current_command";

    public static final String COMMAND_TAKEOFF = "COMMAND_TAKEOFF";
    public static final String COMMAND_CAMERA_TRIGGER = "COMMAND_CAMERA_TRIGGER";
    public static final String COMMAND_FIGURE = "FIGURE";
    public static final String COMMAND_MISSION_UPLOAD = "COMMAND_MISSION_UPLOAD";

    public static final String COMMAND_AUTO = "COMMAND_AUTO";
    public static final String COMMAND_MISSION_SET_HOME = "COMMAND_MISSION_SET_HOME";
    public static final String COMMAND_RETURN_HOME = "COMMAND_RETURN_HOME";
    public static final String COMMAND_LAND = "COMMAND_LAND";
    public static final String COMMAND_GUIDED = "COMMAND_GUIDED";
    public static final String COMMAND_MANUAL = "COMMAND_MANUAL";
    public static final String COMMAND_DIRECT_VEHICLE_CONTROL = "COMMAND_DIRECT_VEHICLE_CONTROL";
    public static final String COMMAND_JOYSTICK = "COMMAND_JOYSTICK";
    public static final String COMMAND_WAYPOINT = "COMMAND_WAYPOINT";

    public static final String COMMAND_PAUSE = "COMMAND_PAUSE";

    public static final String COMMAND_RESUME = "COMMAND_RESUME";
    public static final String COURSE = "ucs_course";
    public static final String GROUND_SPEED = "ucs_ground_speed";

    public static final String CURRENT_MISSION_ID = "ucs_current_mission_id";

    public static final String RC_LAT = "ucs_rc_lat";
    public static final String RC_LNG = "ucs_rc_lng";
    public static final String RC_ALT = "ucs_rc_alt";

    public static final String GUIDED_TARGET_LAT = "ucs_guided_target_lat";
    public static final String GUIDED_TARGET_LNG = "ucs_guided_target_lng";
    public static final String GUIDED_TARGET_ALTAMSL = "ucs_guided_target_altamsl";

    public static final String GIMBAL_ROLL = "ucs_gimbal_roll";
    public static final String GIMBAL_PITCH = "ucs_gimbal_pitch";
    public static final String GIMBAL_YAW = "ucs_gimbal_yaw";
    public static final String CAMERA_FOCAL_LENGTH = "camera_focal_length";
    public static final String CAMERA_ZOOM = "camera_zoom";
    public static final String GPS_FIX = "gps_fix";

    public static final String CAMERA_SHOOT_INTERVALS = "capabilities_shot_intervals";
    /**
     * Volatile so getVehicleModel on any thread sees the latest assignment from connect or
     * disconnect without locking; it is null before the first connect and after disconnect.
     */
    private volatile VehicleModel vehicleModel;
    /**
     * Lock only for the telemetry listener list, separate from the change-listener set's lock.
     */
    private final Object _locker = new Object();

    /**
     * An ArrayList keeps registration order and allows duplicates, so a listener added twice gets
     * every value twice until removed twice.
     */
    private ArrayList<OnTelemetryUpdated> listeners = new ArrayList<>();
    public void addVehicleModelChangeListener(VehicleModelChangeListener l) {
        synchronized (vehicleModelChangeListeners) {
            vehicleModelChangeListeners.add(l);
        }
    }
    public void removeVehicleModelChangeListener(VehicleModelChangeListener l) {
        synchronized (vehicleModelChangeListeners) {
            vehicleModelChangeListeners.remove(l);
        }
    }

    public VehicleModel getVehicleModel() {
        return vehicleModel;
    }

    /**
     * Any previous model is replaced without a separate notification for it. The field is written
     * before the loop, so every listener receives the new model; a listener must not add or remove
     * change listeners inside onChange, since modifying the HashSet during the for-each throws
     * ConcurrentModificationException.
     */
    public VehicleModel connect(VehicleType vehicleType, String vehicleId) {
        vehicleModel = new VehicleModel(this, vehicleType, vehicleId);
        synchronized (vehicleModelChangeListeners) {
            for (VehicleModelChangeListener l : vehicleModelChangeListeners) {
                l.onChange(vehicleModel);
            }
        }
        return vehicleModel;
    }

    /**
     * Listeners receive null here, so every onChange implementation has to accept a null model.
     */
    public void disconnect() {
        vehicleModel = null;
        synchronized (vehicleModelChangeListeners) {
            for (VehicleModelChangeListener l : vehicleModelChangeListeners) {
                l.onChange(vehicleModel);
            }
        }
    }

    /**
     * Calls listeners in registration order while holding _locker; an exception from one listener
     * stops delivery to the rest and reaches the caller, and a slow listener delays
     * addListener/removeListener on other threads.
     */
    public void TelemetryUpdated(String key, Object val) {
        synchronized (_locker) {
            for (OnTelemetryUpdated l : listeners) {
                l.valueChanged(key, val);
            }
        }
    }

    /**
     * A null listener is silently ignored rather than stored.
     */
    public void addListener(com.dalrevo.android.model.vehicle.VehicleModelContainer.OnTelemetryUpdated e) {
        synchronized (_locker) {
            if (e != null) {
                listeners.add(e);
            }
        }
    }

    /**
     * List.remove drops only the first equal entry; removing a listener that was never added does
     * nothing.
     */
    public void removeListener(com.dalrevo.android.model.vehicle.VehicleModelContainer.OnTelemetryUpdated e) {
        synchronized (_locker) {
            if (e != null) {
                listeners.remove(e);
            }
        }
    }
    public interface OnTelemetryUpdated {
        void valueChanged(String param, Object val);
    }

    public interface VehicleModelChangeListener {
        void onChange(VehicleModel vehicleModel);
    }
}
