/*
 * Checks VehicleSimulator, which writes a simulated vehicle into a VehicleModelContainer and
 * reports event keys through a callback. init connects an emulated copter at the given home point.
 * start then moves the model on another thread, while moveTo places it at a given elapsed time.
 * With moveTo, the climb followed by a circle of fixed radius can be checked against the class's
 * constants.
 */
package com.dalrevo.android.model.vehicle.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.model.vehicle.type.VehicleType;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VehicleSimulatorTest {
    /**
     * Copy-on-write, because the simulator's thread appends events while the test thread reads
     * them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final VehicleModelContainer container = new VehicleModelContainer();
    private final VehicleSimulator simulator = new VehicleSimulator(container, events::add);

    @After
    public void tearDown() {
        // Stopping after every test keeps the simulator's thread from running on into the next
        // one.
        simulator.stop();
    }

    @Test
    public void startedSimulatorConnectsAVehicleAndMovesIt() throws Exception {
        simulator.init(new LatLong(56.95, 24.1));
        VehicleModel vm = container.getVehicleModel();
        assertEquals(VehicleType.EMU_COPTER, vm.droneInfo.vehicleType);
        assertTrue(vm.vehicleState.isSimulatorMode);
        assertEquals(56.95, vm.home.latitude, 0);
        assertTrue(events.contains(VehicleEventKey.SIMULATOR_MODE_UPDATED));

        simulator.start();
        // Polls up to 50 times 100 ms, about five seconds, until the first altitude change shows
        // up, rather than sleeping a fixed time.
        for (int i = 0; i < 50 && vm.position.getAltitude() == 0; i++) {
            Thread.sleep(100);
        }

        assertTrue(vm.position.getAltitude() > 0);
        assertTrue(vm.vehicleState.isFlying);
        assertTrue(events.contains(VehicleEventKey.GPS_VALUE_UPDATED));
    }

    @Test
    public void vehicleClimbsThenCirclesBackToTheStartWhileTheBatteryDrains() {
        simulator.init(new LatLong(56.95, 24.1));
        VehicleModel vm = container.getVehicleModel();
        // Climb time is cruise altitude over climb rate. One lap is the circumference 2πR over
        // cruise speed, so climbTime + lap / 2 puts the vehicle halfway round.
        double climbTime = VehicleSimulator.CRUISE_ALTITUDE / VehicleSimulator.CLIMB_RATE;
        double lap = 2 * Math.PI * VehicleSimulator.CIRCLE_RADIUS / VehicleSimulator.CRUISE_SPEED;

        simulator.moveTo(vm, climbTime + lap / 2);
        assertEquals(VehicleSimulator.CRUISE_ALTITUDE, vm.position.getAltitude(), 1e-9);
        // Halfway round a circle of radius R that starts at home, the vehicle is 2R from home on
        // home's longitude.
        assertEquals(2 * VehicleSimulator.CIRCLE_RADIUS, vm.home.getDist2d(), 1e-6);
        assertEquals(24.1, vm.position.gps.longitude, 1e-9);

        // After a full lap it is back at the start, zero distance from home.
        simulator.moveTo(vm, climbTime + lap);
        assertEquals(0, vm.home.getDist2d(), 1e-6);
        assertEquals(56.95, vm.position.gps.latitude, 1e-9);
        // By then the first battery has fallen to 98 percent and an update for it was reported.
        assertEquals(98, vm.batteries.get(0).remainPowerPercent);
        assertTrue(events.contains(VehicleEventKey.BATTERY_VALUE_UPDATED));
    }
}
