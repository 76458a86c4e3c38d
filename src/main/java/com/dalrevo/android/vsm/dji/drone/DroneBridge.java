package com.dalrevo.android.vsm.dji.drone;

import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.accessory.BeaconController;
import com.dalrevo.android.vsm.dji.drone.callback.DeviceLocationListener;
import com.dalrevo.android.vsm.dji.drone.callback.RCHardwareStateCallback;
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionController;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.drone.CameraController;
import com.dalrevo.android.vsm.drone.CameraZoomController;
import com.dalrevo.android.vsm.drone.DroneMissionController;
import com.dalrevo.android.vsm.drone.FailsafeController;
import com.dalrevo.android.vsm.drone.GimbalController;
import com.dalrevo.android.vsm.drone.JoystickController;
import com.dalrevo.android.vsm.drone.MoveController;
import com.dalrevo.android.vsm.drone.SimulatorController;
import com.dalrevo.common.events.Event;
import com.dalrevo.common.events.EventWithArgs;

import dji.sdk.products.Aircraft;

/**
 * The app's link to the DJI aircraft: the connection events, the connected aircraft and the
 * controllers that act on it.
 */
public interface DroneBridge {

    /**
     * Raised when an aircraft is connected and its vehicle model is ready.
     */
    final class AircraftConnectedEventArgs {
        /**
         * The SDK's aircraft object, paired with the app's model for it.
         */
        public final Aircraft aircraft;
        public final VehicleModel domainAircraft;

        public AircraftConnectedEventArgs(final Aircraft aircraft, final VehicleModel domainAircraft) {
            this.aircraft = aircraft;
            this.domainAircraft = domainAircraft;
        }
    }

    /**
     * Listeners get both the SDK aircraft and the vehicle model made for it.
     */
    EventWithArgs<AircraftConnectedEventArgs> getAircraftConnectedEvent();

    /**
     * Carries no arguments; listeners read the bridge's state themselves.
     */
    Event getAircraftDisconnectedEvent();

    /**
     * Starts the device location updates (needs a location permission and a looper thread).
     */
    void submitLocationInit();

    void submitSdkInit();

    /**
     * Called when a USB accessory, such as the remote controller, is attached.
     */
    void onUsbAccessoryAttached();

    /**
     * The connected aircraft, or null.
     */
    Aircraft getAircraftInstance();

    /**
     * Stops the SDK connection; called when the hosting service is destroyed.
     */
    void onDestroy();

    /**
     * The mission controller of the connected aircraft, or null.
     */
    DroneMissionController getDroneMissionController();

    FailsafeController getFailsafeController();

    GimbalController getGimbalController();

    CameraController getCameraController();

    CameraZoomController getCameraZoomController();

    /**
     * Typed as the DJI implementation rather than an interface, so callers reach its DJI-specific
     * settings.
     */
    CameraSettingsControllerDjiImpl getCameraSettingsController();

    RCHardwareStateCallback getRCHardwareStateCallback();

    /**
     * Its updateModel writes the device location into the vehicle model on demand.
     */
    DeviceLocationListener getDeviceLocationListener();

    RTKController getRtkController();

    ObstacleDetectionController getObstacleDetectorController();

    BeaconController getBeaconController();

    JoystickController getJoystickController();

    MoveController getMoveController();

    SimulatorController getSimulatorController();

    PayloadController getPayloadController();

    void startModelSimulator();

    /**
     * Handler of the station's commands for the connected aircraft; null before the first one
     * connects.
     */
    CommandHandler getCommandHandler();
}
