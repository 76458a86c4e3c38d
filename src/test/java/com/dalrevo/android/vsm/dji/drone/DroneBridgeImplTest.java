/*
 * Builds a DroneBridgeImpl with a real vehicle model container, prefs, notification manager and
 * camera service. Other host parts are proxy stubs from TestProductEvents.stub. A StandInDrone
 * then connects through the SDK callback of TestProductEvents. Setup blocks until the bridge
 * raises its aircraft-connected event, so every test starts with a filled model. The tests check
 * the model's contents and send device commands through the bridge's command handler, run to
 * completion with runBlocking. The effect of each command is read from the shared vehicle model.
 */
package com.dalrevo.android.vsm.dji.drone;

import static com.dalrevo.android.vsm.dji.drone.TestProductEvents.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrevo.android.connector.proto.ProtoFieldConstants;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.connector.vsm.commandHandlers.CommandResult;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.vsm.dji.camera.DjiCameraService;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetController;
import com.dalrevo.android.vsm.dji.facade.DjiSdkState;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import dji.common.error.DJIError;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.dji.StandInDrone;

/**
 * Behind the licence gate: the stand-in aircraft connects, the bridge builds the vehicle model and
 * the command handler, and the station's flight commands reach the aircraft.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneBridgeImplTest {
    private final VehicleModelContainer vehicleModelContainer = new VehicleModelContainer();
    private final TestProductEvents productEvents = new TestProductEvents();
    /**
     * Completed by the bridge's aircraft-connected event, and tests read the domainAircraft model
     * from its arguments.
     */
    private final CompletableFuture<DroneBridge.AircraftConnectedEventArgs> connected = new CompletableFuture<>();
    private StandInDrone drone;
    private DroneBridgeImpl droneBridge;

    @Before
    public void connectAircraft() throws Exception {
        StandInDrone.resetStandIn();
        // The SDK is marked registered before the bridge is built, so any action the bridge defers
        // until registration runs at once instead of waiting.
        DjiSdkState.INSTANCE.initialize().markRegistered();
        final Context context = RuntimeEnvironment.getApplication();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The same productEvents object goes to both the bridge and the camera service, so both
        // see the component changes and the disconnection coming from the one SDK callback.
        droneBridge = new DroneBridgeImpl(context, productEvents, stub(VsmToUcsConnector.class), stub(MediaStreamerContainer.class),
                vehicleModelContainer, new DjiVsmPrefs(context), new NotificationManager(handler, handler, null, context),
                new MissionProxy(context, null), stub(CameraPresetController.CameraPresetsProvider.class), null, null,
                new DjiCameraService(productEvents, context));
        droneBridge.getAircraftConnectedEvent().plusAssign(connected::complete);
        drone = new StandInDrone(47.3977, 8.5456);
        // The aircraft reports its component changes and disconnection through this callback,
        // which raises them on productEvents.
        drone.connect(productEvents.sdkCallback());
        // The bridge waits 2 s for the serial number to settle.
        connected.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectedAircraftFillsTheVehicleModel() {
        // join returns at once because setup already waited for the event.
        final VehicleModel vm = connected.join().domainAircraft;
        assertSame(vm, vehicleModelContainer.getVehicleModel());
        // The bridge keeps the SDK's own aircraft object as its instance.
        assertSame(drone.aircraft(), droneBridge.getAircraftInstance());
        assertEquals(VehicleType.DJI_PHANTOM_4_PRO_V2, vm.droneInfo.vehicleType);
        assertEquals(StandInDrone.SERIAL_NUMBER, vm.droneInfo.serialNumber);
        assertEquals(47.3977, vm.position.gps.latitude, 1e-9);
        assertEquals(8.5456, vm.position.gps.longitude, 1e-9);
        // The aircraft starts on the ground, so the altitude is 0 before any command.
        assertEquals(0, vm.position.getAltitude(), 1e-6);
        assertEquals(95, vm.batteries.get(0).remainPowerPercent);
        assertEquals("03.01.0000", vm.droneInfo.flightControllerVersion);
    }

    @Test
    public void takeoffLandAndGoHomeReachTheAircraft() throws Exception {
        final VehicleModel vm = vehicleModelContainer.getVehicleModel();
        // The flying state and the 1.2 altitude are already in the model when process returns, so
        // the command completes and the model updates before runBlocking returns.
        process(ProtoFieldConstants.Commands.TAKEOFF);
        assertTrue(vm.vehicleState.isFlying);
        assertEquals(1.2, vm.position.getAltitude(), 1e-6);

        // Moving the aircraft away from the takeoff point first makes RETURN_HOME visible: the
        // latitude goes back to the home value 47.3977 and the aircraft ends up landed.
        drone.flightController().standInMoveTo(47.40, 8.55, 30f);
        process(ProtoFieldConstants.Commands.RETURN_HOME);
        assertEquals(47.3977, vm.position.gps.latitude, 1e-9);
        assertFalse(vm.vehicleState.isFlying);

        // Takes off again so that LAND has a flight to end, bringing the altitude back to 0.
        process(ProtoFieldConstants.Commands.TAKEOFF);
        process(ProtoFieldConstants.Commands.LAND);
        assertFalse(vm.vehicleState.isFlying);
        assertEquals(0, vm.position.getAltitude(), 1e-6);
    }

    @Test
    public void refusedCommandReportsTheAircraftsError() throws Exception {
        try {
            // LAND while on the ground is refused. process then throws, and the message carries
            // the SDK error's description.
            process(ProtoFieldConstants.Commands.LAND);
            fail("Landing on the ground must be refused.");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(DJIError.COMMON_EXECUTION_FAILED.getDescription()));
        }
        // A refused landing leaves the model showing not flying.
        assertFalse(vehicleModelContainer.getVehicleModel().vehicleState.isFlying);
    }

    /**
     * Builds a Device_command with only the command id set. runBlocking runs the suspending
     * process on the test thread until it returns a CommandResult or throws. The two-argument
     * lambda supplies the continuation the suspend function takes when called from Java.
     */
    private CommandResult process(ProtoFieldConstants.CommandKey command) throws InterruptedException {
        final VsmMessagesProto.Device_command deviceCommand = VsmMessagesProto.Device_command.newBuilder()
                .setCommandId(command.id)
                .build();
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> droneBridge.getCommandHandler().process(deviceCommand, continuation));
    }
}
