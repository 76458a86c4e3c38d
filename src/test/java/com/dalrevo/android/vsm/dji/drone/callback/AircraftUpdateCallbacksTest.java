/*
 * Connects a StandInDrone as the SDK product, opens a vehicle model for it, then sets up the
 * flight controller and battery update callbacks so the model follows the aircraft's keys. Tests
 * read the model right after each aircraft action, so key changes have to reach it synchronously.
 * Setting up or tearing down key listeners decides whether the model tracks the aircraft. A
 * listener on the container records each telemetry key it passes on. The remaining tests add the
 * remote controller and simulator callbacks on the same connected aircraft.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.model.vehicle.variables.RemoteController;
import com.dalrevo.android.vsm.dji.drone.TestProductEvents;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dji.common.error.DJIError;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.FlightControllerKey;
import standin.dji.StandInDrone;

/**
 * Behind the licence gate: the stand-in aircraft is connected as the SDK's product and the
 * program's update callbacks fill the vehicle model from its keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftUpdateCallbacksTest {
    private final VehicleModelContainer vehicleModelContainer = new VehicleModelContainer();
    /**
     * Last value per telemetry key reported by the container; a later value for a key replaces the
     * earlier one.
     */
    private final Map<String, Object> telemetry = new HashMap<>();
    private StandInDrone drone;
    private MyFlightControllerUpdateCallback flightControllerCallback;
    private MyBatteryUpdateCallback batteryCallback;
    private LocalBroadcastManager lbm;

    @Before
    public void connectAircraft() throws Exception {
        StandInDrone.resetStandIn();
        drone = new StandInDrone(47.3977, 8.5456);
        // TestProductEvents is used here only for its SDK callback; its events are not watched.
        drone.connect(new TestProductEvents().sdkCallback());
        lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        vehicleModelContainer.addListener((key, value) -> telemetry.put(key, value));
        // The model is opened before the callbacks set up their listeners, and the first test
        // reads values without any aircraft action, so setting up fills the model with the current
        // values at once.
        vehicleModelContainer.connect(ModelUtils.generateDroneType(drone.aircraft().getModel()), StandInDrone.SERIAL_NUMBER);
        flightControllerCallback = new MyFlightControllerUpdateCallback(vehicleModelContainer, null, lbm);
        batteryCallback = new MyBatteryUpdateCallback(vehicleModelContainer, lbm);
        flightControllerCallback.setUpKeyListeners();
        batteryCallback.setUpKeyListeners();
    }

    @Test
    public void connectedAircraftFillsTheVehicleModelAndFollowsItsFlight() {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        assertEquals(VehicleType.DJI_PHANTOM_4_PRO_V2, vm.droneInfo.vehicleType);
        assertEquals(StandInDrone.SERIAL_NUMBER, vm.droneInfo.serialNumber);
        assertEquals(47.3977, vm.position.gps.latitude, 1e-9);
        assertEquals(8.5456, vm.position.gps.longitude, 1e-9);
        assertEquals(12, vm.position.gps.satNumber);
        assertEquals(47.3977, vm.home.latitude, 1e-9);
        assertEquals(1, vm.batteries.getCount());
        assertEquals(95, vm.batteries.get(0).remainPowerPercent);
        assertEquals(15400, vm.batteries.get(0).voltage);
        // The container forwards values under the SDK key names, here the aircraft's latitude.
        assertEquals(47.3977, (Double) telemetry.get(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE), 1e-9);

        // The empty callback is enough, since the assertions below show the model changing before
        // startTakeoff returns.
        drone.flightController().startTakeoff(error -> {
        });
        assertEquals(1.2, vm.position.getAltitude(), 1e-6);
        assertTrue(vm.vehicleState.isFlying);
        assertTrue(vm.vehicleState.isArmed);
        // The takeoff position is taken from where the aircraft stood at takeoff and is also
        // published under TAKEOFF_LAT.
        assertEquals(new LatLong(47.3977, 8.5456), vm.takeOffPosition.latLong);
        assertEquals(47.3977, (Double) telemetry.get(VehicleModelContainer.TAKEOFF_LAT), 1e-9);

        // Once torn down (aircraft gone), the model no longer follows the keys.
        flightControllerCallback.tearDownKeyListeners();
        drone.flightController().standInMoveTo(47.4, 8.55, 30f);
        // The aircraft moved to 47.4, 8.55 at 30, yet the model keeps its values from before
        // teardown.
        assertEquals(1.2, vm.position.getAltitude(), 1e-6);
        assertEquals(47.3977, vm.position.gps.latitude, 1e-9);
    }

    @Test
    public void aircraftFirstSeenInTheAirHasNoTakeOffPositionUntilItTakesOffAgain() throws Exception {
        // With the listeners removed, the model misses this takeoff and move. Connecting the
        // container again returns a new model that first sees the aircraft already airborne.
        flightControllerCallback.tearDownKeyListeners();
        drone.flightController().startTakeoff(error -> {
        });
        drone.flightController().standInMoveTo(47.4, 8.55, 30f);
        final VehicleModel vm = vehicleModelContainer.connect(ModelUtils.generateDroneType(drone.aircraft().getModel()), StandInDrone.SERIAL_NUMBER);
        flightControllerCallback.setUpKeyListeners();
        assertTrue(vm.vehicleState.isArmed);
        // Armed, but the takeoff position is invalid because no takeoff was observed.
        assertFalse(vm.takeOffPosition.isValid());

        // Landing and taking off again while listening records the current spot, 47.4, 8.55, as
        // the takeoff position.
        drone.flightController().startLanding(error -> {
        });
        drone.flightController().startTakeoff(error -> {
        });
        assertEquals(new LatLong(47.4, 8.55), vm.takeOffPosition.latLong);
    }

    @Test
    public void remoteControllerValuesFillTheVehicleModel() {
        // Values read right after setup show the remote controller callback fills the model with
        // current values at once.
        new MyRemoteControllerUpdateCallback(vehicleModelContainer, lbm).setUpKeyListeners();
        final RemoteController rc = vehicleModelContainer.getVehicleModel().remoteController;
        assertEquals("STANDIN-RC-0001", rc.serialNumber);
        // The flight mode switch is stored as the enum constant's name string.
        assertEquals(HardwareState.FlightModeSwitch.POSITION_ONE.name(), rc.flightModeSwitchPosition);

        // A switch change shows up in the model without any other step.
        drone.remoteController().standInFlightModeSwitch(HardwareState.FlightModeSwitch.POSITION_THREE);
        assertEquals(HardwareState.FlightModeSwitch.POSITION_THREE.name(), rc.flightModeSwitchPosition);
    }

    @Test
    public void simulatorRefusedInFlightReportsTheAircraftsErrorAndStartsOnTheGround() {
        final MySimulatorUpdateCallbackAndController simulator = new MySimulatorUpdateCallbackAndController(vehicleModelContainer, lbm);
        simulator.setUpKeyListeners();
        final List<String> results = new ArrayList<>();
        // Each result is written as "success enabled error". String concatenation prints a null
        // error as "null".
        final SimulatorCallback callback = (success, enabled, error) -> results.add(success + " " + enabled + " " + error);

        drone.flightController().startTakeoff(error -> {
        });
        // Starting while flying is refused with the COMMON_PARAM_INVALID description, and the
        // simulator stays off.
        simulator.startSimulator(new LatLong(46.5, 7.5), callback, false);
        assertEquals(List.of("false false " + DJIError.COMMON_PARAM_INVALID.getDescription()), results);
        assertFalse(simulator.isSimulatorEnabled());

        drone.flightController().startLanding(error -> {
        });
        // On the ground the start succeeds. The model switches to simulator mode, and its latitude
        // jumps to the requested start point, 46.5.
        simulator.startSimulator(new LatLong(46.5, 7.5), callback, false);
        assertEquals("true true null", results.get(1));
        assertTrue(simulator.isSimulatorEnabled());
        assertTrue(vehicleModelContainer.getVehicleModel().vehicleState.isSimulatorMode);
        assertEquals(46.5, vehicleModelContainer.getVehicleModel().position.gps.latitude, 1e-9);
    }
}
