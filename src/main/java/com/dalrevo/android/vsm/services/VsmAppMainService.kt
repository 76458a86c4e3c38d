/*
 * Extends the application main service with read-only access to the controllers and services used
 * on the vehicle side. These include the camera, zoom, gimbal, failsafe, joystick, move, mission
 * and simulator controllers, the connector, the SSDP listener, elevation data and the mission
 * proxy. It also exposes calls to start the model simulator and to react to Bluetooth or direct
 * connection configuration changes. It defines the listener type that
 * JoystickController.setDirectPayloadControlListenerVar accepts.
 */
package com.dalrevo.android.vsm.services

import com.dalrevo.android.connector.PeerInfo
import com.dalrevo.android.connector.vsm.VsmToUcsConnector
import com.dalrevo.android.maps.mission.MissionProxy
import com.dalrevo.android.model.dto.Joystick
import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.android.shared.services.ApplicationMainService
import com.dalrevo.android.vsm.drone.CameraController
import com.dalrevo.android.vsm.drone.CameraZoomController
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.android.vsm.drone.FailsafeController
import com.dalrevo.android.vsm.drone.GimbalController
import com.dalrevo.android.vsm.drone.JoystickController
import com.dalrevo.android.vsm.drone.MoveController
import com.dalrevo.android.vsm.drone.SimulatorController
import com.dalrevo.android.vsm.services.spatial.ElevationService
import com.dalrevo.android.vsm.ucs.ssdp.DjiSsdpListener

interface VsmAppMainService : ApplicationMainService {
    val cameraController: CameraController

    val cameraZoomController: CameraZoomController

    val ucsConnector: VsmToUcsConnector

    val droneMainController: DroneMissionController

    val vehicleModelContainer: VehicleModelContainer

    val failsafeController: FailsafeController

    val joystickController: JoystickController

    val moveController: MoveController

    val djiSsdpListener: DjiSsdpListener

    val simulatorController: SimulatorController

    val elevationService: ElevationService

    val androidVsmVersion: PeerInfo

    val missionProxy: MissionProxy

    val gimbalController: GimbalController

    fun startModelSimulator()

    fun onBluetoothConnectionConfigChanged()

    fun onDirectConnectionConfigChanged()


    interface DirectJoystickControlListener {
        enum class JoystickControlType {
            CAMERA, VEHICLE
        }

        // Receives a nullable joystick, whether the command was allowed, and whether it targeted
        // the camera or the vehicle.
        fun onCommand(joystick: Joystick?, allowed: Boolean, type: JoystickControlType)
    }
}
