package com.dalrevo.android.model.vehicle.simulator;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.GpsStatusType;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.model.vehicle.variables.Battery;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A vehicle without an aircraft: init connects an emulated copter at the given point, start lets
 * it climb to CRUISE_ALTITUDE and fly circles of CIRCLE_RADIUS metres that begin and end at that
 * point, while its battery drains. Every update is reported through the listener with the vehicle
 * event key it belongs to.
 */
public class VehicleSimulator {

    /**
     * Gets the vehicle event keys (VehicleEventKey) of the values that changed.
     */
    public interface VehicleSimulatorListener {
        void onEvent(String action);
    }

    public static final String SIMULATOR_VEHICLE_ID = "SIMULATOR";

    /**
     * Tick of 200 ms, five position updates a second. Distances are metres, speeds metres per
     * second.
     */
    static final long UPDATE_PERIOD_MS = 200;
    static final double CIRCLE_RADIUS = 50;
    static final double CRUISE_ALTITUDE = 30;
    static final double CRUISE_SPEED = 5;
    /**
     * The climb to CRUISE_ALTITUDE takes 30 / 3 = 10 s. One lap takes 2π·50 / 5 ≈ 62.8 s.
     */
    static final double CLIMB_RATE = 3;
    /**
     * One percent of charge every 36 s: a full battery lasts an hour.
     */
    static final double DRAIN_PERCENT_PER_SECOND = 1.0 / 36;

    /**
     * Spherical earth radius in metres, used to turn metre offsets into degrees.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    private static final int SATELLITES = 14;
    /**
     * mAh and mV, as in Battery. The voltage is linear in the percent between empty and full.
     */
    private static final int BATTERY_CAPACITY = 5000;
    private static final int BATTERY_FULL_VOLTAGE = 17400;
    private static final int BATTERY_EMPTY_VOLTAGE = 14000;

    private final VehicleModelContainer vehicleModelContainer;
    private final VehicleSimulatorListener listener;

    private VehicleModel vehicleModel;
    private LatLong startPoint;
    private ScheduledExecutorService executor;
    private long startTime;

    public VehicleSimulator(VehicleModelContainer vehicleModelContainer, VehicleSimulatorListener listener) {
        this.vehicleModelContainer = vehicleModelContainer;
        this.listener = listener;
    }

    /**
     * Stops a running simulation and connects a new emulated vehicle standing at startPoint with a
     * full battery and a good GPS fix.
     */
    public synchronized void init(LatLong startPoint) {
        // The previous executor must end first, or it would keep moving the vehicle model replaced
        // below.
        stop();
        this.startPoint = startPoint;
        // update compares against the container's current model, so this connected model is the
        // one that gets moved.
        vehicleModel = vehicleModelContainer.connect(VehicleType.EMU_COPTER, SIMULATOR_VEHICLE_ID);
        final VehicleModel vm = vehicleModel;

        vm.droneInfo.name = "Simulator";
        vm.droneInfo.active = true;
        vm.vehicleState.setSimulatorMode(true);
        vm.missionInfo.switchManualMode();

        vm.failsafe.smartRth = true;
        vm.failsafe.lowBatPowerPercent = 30;
        vm.failsafe.criticalBatPowerPercent = 15;

        vm.batteries.setCount(1);
        final Battery battery = vm.batteries.get(0);
        battery.exists = true;
        battery.fullChargeEnergy = BATTERY_CAPACITY;
        battery.temperature = 25;
        battery.lifetimeRemainingPercent = 100;
        // Sets the percent, energy and voltage together, so the three always agree.
        setBatteryPercent(battery, 100);

        vm.home.latitude = startPoint.getLatitude();
        vm.home.longitude = startPoint.getLongitude();
        vm.takeOffPosition.setValues(startPoint.getLatitude(), startPoint.getLongitude());
        vm.position.gps.setValues(startPoint.getLatitude(), startPoint.getLongitude(), SATELLITES, GpsStatusType.GPS_EXCELLENT);
        vm.position.gps.updateGPSFIX();
        vm.position.setAltitude(0);

        // Events are raised only after every value is set, so a listener reading the model sees a
        // complete vehicle.
        raise(VehicleEventKey.SIMULATOR_MODE_UPDATED);
        raise(VehicleEventKey.HOME_POSITION_UPDATED);
        raise(VehicleEventKey.TAKEOFF_POSITION_UPDATED);
        raise(VehicleEventKey.GPS_VALUE_UPDATED);
        raise(VehicleEventKey.BATTERY_VALUE_UPDATED);
        raise(VehicleEventKey.FAILSAFE_VALUE_UPDATED);
        raise(VehicleEventKey.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED);
    }

    /**
     * Arms the vehicle and moves it every UPDATE_PERIOD_MS until stop. Needs init first.
     */
    public synchronized void start() {
        if (vehicleModel == null) {
            throw new IllegalStateException("VehicleSimulator.init must be called before start");
        }
        // Without this, a second start would leave two schedules moving the same vehicle.
        stop();
        vehicleModel.vehicleState.setArmed(true);
        vehicleModel.vehicleState.setFlying(true);
        raise(VehicleEventKey.MOTOR_TURNED_ON);
        raise(VehicleEventKey.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED);

        // Positions come from wall-clock time since this moment, not from a tick count. A restart
        // begins the climb again from the ground.
        startTime = System.currentTimeMillis();
        executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, a slow update postpones the next one instead of piling runs up.
        executor.scheduleWithFixedDelay(this::update, UPDATE_PERIOD_MS, UPDATE_PERIOD_MS, TimeUnit.MILLISECONDS);
        Timber.i("Vehicle simulator started at %s", startPoint);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            Timber.i("Vehicle simulator stopped");
        }
    }

    private void update() {
        try {
            final VehicleModel vm;
            // Only the read is locked. moveTo runs without the lock, so init, start and stop are
            // not held up by an update.
            synchronized (this) {
                vm = vehicleModel;
            }
            // A vehicle that is no longer the connected one is not updated any more.
            if (vm == null || vm != vehicleModelContainer.getVehicleModel()) {
                stop();
                return;
            }
            moveTo(vm, (System.currentTimeMillis() - startTime) / 1000.0);
        } catch (RuntimeException e) {
            Timber.e(e, "Vehicle simulator update failed");
        }
    }

    /**
     * Puts the vehicle where it is secondsSinceStart after start: climbing over the start point
     * first, then on the circle, whose center lies CIRCLE_RADIUS metres north of the start point.
     */
    void moveTo(VehicleModel vm, double secondsSinceStart) {
        final double climbTime = CRUISE_ALTITUDE / CLIMB_RATE;
        final double altitude = Math.min(secondsSinceStart, climbTime) * CLIMB_RATE;
        // Angle in radians is arc length over radius. At 20 s: (20 - 10) · 5 / 50 = 1 rad.
        final double angle = Math.max(0, secondsSinceStart - climbTime) * CRUISE_SPEED / CIRCLE_RADIUS;
        final boolean climbing = secondsSinceStart < climbTime;

        // Angle 0 is the start point and π is 100 m north of it. The vehicle heads east first and
        // goes round counter-clockwise seen from above.
        final double north = CIRCLE_RADIUS * (1 - Math.cos(angle));
        final double east = CIRCLE_RADIUS * Math.sin(angle);
        // 50 m north is 50 / 6378137 rad ≈ 0.000449°. East offsets are divided by cos(latitude),
        // so at 60° the same metres take twice the degrees.
        final double latitude = startPoint.getLatitude() + Math.toDegrees(north / EARTH_RADIUS);
        final double longitude = startPoint.getLongitude()
                + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(startPoint.getLatitude()))));

        // These are the time derivatives of north and east, with magnitude CRUISE_SPEED.
        final double velocityNorth = climbing ? 0 : CRUISE_SPEED * Math.sin(angle);
        final double velocityEast = climbing ? 0 : CRUISE_SPEED * Math.cos(angle);
        // Down is positive, so climbing is negative.
        final double velocityDown = climbing ? -CLIMB_RATE : 0;

        vm.position.gps.setValues(latitude, longitude, SATELLITES, GpsStatusType.GPS_EXCELLENT);
        vm.position.setAltitude(altitude);
        vm.speed.setValues(Math.hypot(velocityNorth, velocityEast), velocityNorth, velocityEast, velocityDown);
        if (!climbing) {
            // Heading is measured clockwise from north. During the climb, yaw keeps its last
            // value.
            vm.attitude.yaw = Math.toDegrees(Math.atan2(velocityEast, velocityNorth));
        }
        final double distance2d = Math.hypot(north, east);
        // Horizontal and straight-line distance from the start point. At the far side: 100 m, and
        // √(100² + 30²) ≈ 104.4 m.
        vm.home.setValue(distance2d, Math.hypot(distance2d, altitude));
        raise(VehicleEventKey.GPS_VALUE_UPDATED);

        final Battery battery = vm.batteries.get(0);
        // The ceiling keeps 100 % for the first 36 s. At 60 s: 100 - 1.67 = 98.33 → 99. It stays
        // at 0 from 3600 s on. An event is raised only when the whole percent changes.
        final int percent = (int) Math.max(0, Math.ceil(100 - secondsSinceStart * DRAIN_PERCENT_PER_SECOND));
        if (percent != battery.remainPowerPercent) {
            setBatteryPercent(battery, percent);
            raise(VehicleEventKey.BATTERY_VALUE_UPDATED);
        }
    }

    private static void setBatteryPercent(Battery battery, int percent) {
        battery.remainPowerPercent = percent;
        // Multiplying before dividing keeps integer precision. At 99 %: 4950 mAh and 14000 + 3400
        // · 99 / 100 = 17366 mV.
        battery.remainEnergy = BATTERY_CAPACITY * percent / 100;
        battery.voltage = BATTERY_EMPTY_VOLTAGE + (BATTERY_FULL_VOLTAGE - BATTERY_EMPTY_VOLTAGE) * percent / 100;
    }

    private void raise(String action) {
        // The listener may be null, and then events are dropped.
        if (listener != null) {
            listener.onEvent(action);
        }
    }
}
