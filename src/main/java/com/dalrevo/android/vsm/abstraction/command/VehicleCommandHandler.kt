/*
 * Turns incoming protobuf device commands into drone controller calls and wraps each outcome in a
 * CommandResult. process switches on the command id, unpacks any arguments with FromProtoUtils,
 * and hands them to the inner CommandAdapter. Most adapter methods suspend until the controller
 * reports back: they pass a success callback that resumes the coroutine with the controller's
 * message string, and a failure callback that resumes it with the throwable. A mission upload also
 * returns a command map built from the mission's waypoint indexes. Ids that match no branch are
 * accepted only when they are payload commands; every other id raises VsmException.
 */
package com.dalrevo.android.vsm.abstraction.command

import android.content.Context
import com.dalrevo.android.connector.proto.FromProtoUtils
import com.dalrevo.android.connector.proto.ProtoFieldConstants
import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler
import com.dalrevo.android.connector.vsm.commandHandlers.CommandResult
import com.dalrevo.android.connector.vsm.commandHandlers.SimpleCommandResult
import com.dalrevo.android.connector.vsm.commandHandlers.UploadCommandResult
import com.dalrevo.android.domain.VsmException
import com.dalrevo.android.model.dto.Joystick
import com.dalrevo.android.model.mission.CalibrationFigure
import com.dalrevo.android.model.mission.ClickAndGoTarget
import com.dalrevo.android.model.mission.HomeLocation
import com.dalrevo.android.model.mission.Mission
import com.dalrevo.android.model.mission.items.command.CameraAttitude
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.drone.CameraController
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.android.vsm.drone.JoystickController
import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Mission_command_map as MissionCommandMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * Holds the three controllers that the adapter calls; context is used here only when building a
 * calibration figure from a command.
 */
class VehicleCommandHandler(
    val context: Context,
    private val missionController: DroneMissionController,
    private val joystickController: JoystickController,
    private val cameraController: CameraController
) : CommandHandler {

    /**
     * A single adapter instance; as an inner class it reaches the controllers through this
     * handler's fields.
     */
    private val commandHandlerListenerLocal = CommandAdapter()

    /**
     * Each matched branch either returns or throws, so control reaches the payload check after the
     * when only for ids that match no branch. Exceptions from failure callbacks are not caught
     * here, so they propagate to the caller of process.
     */
    override suspend fun process(command: VsmMessagesProto.Device_command): CommandResult {
        when (command.commandId) {
            ProtoFieldConstants.Commands.MISSION_UPLOAD.id -> {
                Timber.i("Got Mission Upload cmd")
                val mission = FromProtoUtils.unpackMission(command)
                // A missing mission stops the upload before the controller is called, and no
                // UploadCommandResult is built.
                if (mission == null)
                    throw VsmException(R.string.mission_upload_failure_mission_must_not_be_null)
                // Suspends until the controller calls one of its two callbacks; the resulting
                // string becomes the third field of the upload result.
                val missionResult = commandHandlerListenerLocal.onMissionReceivedCmd(mission)
                // The command map is built from the same Mission object that was just sent to the
                // controller.
                return UploadCommandResult(mission.routeId, getMissionCommandMap(mission), missionResult)
            }
            ProtoFieldConstants.Commands.TAKEOFF.id -> {
                Timber.i("Got Takeoff cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.takeoff())
            }
            ProtoFieldConstants.Commands.RETURN_HOME.id -> {
                Timber.i("Got Go Home cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.goHome())
            }
            ProtoFieldConstants.Commands.LAND.id -> {
                Timber.i("Got Land cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.land())
            }
            ProtoFieldConstants.Commands.MANUAL.id -> {
                Timber.i("Got ManualMode cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.switchManualMode())
            }
            ProtoFieldConstants.Commands.GUIDED.id -> {
                Timber.i("Got GuidedMode cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.switchGuidedMode())
            }
            ProtoFieldConstants.Commands.AUTO.id -> {
                Timber.i("Got AutoMode cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.switchAutoMode())
            }
            ProtoFieldConstants.Commands.PAUSE.id -> {
                Timber.i("Got Pause cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.pauseMission())
            }
            ProtoFieldConstants.Commands.RESUME.id -> {
                Timber.i("Got Resume cmd")
                return SimpleCommandResult(commandHandlerListenerLocal.resumeMission())
            }
            ProtoFieldConstants.Commands.JOYSTICK.id -> {
                Timber.i("Got Joystick cmd")
                // The joystick switch produces no message string, so the result is created with no
                // argument.
                commandHandlerListenerLocal.switchJoystickMode()
                return SimpleCommandResult()
            }
            ProtoFieldConstants.Commands.DIRECT_VEHICLE_CONTROL.id -> {
                val joystick = FromProtoUtils.transformVehicleControlToJoystick(command)
                Timber.d(
                    "DIRECT_VEHICLE_CONTROL pitch=%1.2f roll=%1.2f yaw=%1.2f throttle=%1.2f",
                    joystick.pitch, joystick.roll, joystick.yaw, joystick.zoom
                )
                commandHandlerListenerLocal.directVehicleControl(joystick)
                return SimpleCommandResult()
            }
            ProtoFieldConstants.Commands.WAYPOINT.id -> {
                Timber.i("Got GuidedTarget cmd")
                // A WAYPOINT command is converted into a click-and-go target and flown in guided
                // mode.
                val target: ClickAndGoTarget = FromProtoUtils.transToClickAndGoTarget(command)
                return SimpleCommandResult(commandHandlerListenerLocal.flyTo(target))
            }
            ProtoFieldConstants.Commands.FIGURE.id -> {
                Timber.i("Got GuidedTarget cmd")
                // Unlike the other conversions, this one takes the Android context as well as the
                // command.
                val figure: CalibrationFigure = FromProtoUtils.transToCalibrationFigure(command, context)
                return SimpleCommandResult(commandHandlerListenerLocal.fly(figure))
            }
            ProtoFieldConstants.Commands.DIRECT_PAYLOAD_CONTROL.id -> {
                val joystick = FromProtoUtils.transformPayloadControlToJoystick(command)
                // This call is not suspending, so the empty result is returned as soon as the
                // joystick controller call comes back.
                commandHandlerListenerLocal.directPayloadControl(joystick)
                return SimpleCommandResult()
            }
            // All four GPR ids share one branch that always throws after logging the id, so none
            // of them reaches a controller.
            ProtoFieldConstants.Commands.GPR_DAQ_DISABLE.id,
            ProtoFieldConstants.Commands.GPR_DAQ_ENABLE.id,
            ProtoFieldConstants.Commands.GPR_RESTART.id,
            ProtoFieldConstants.Commands.GPR_MAGNETOMETER_PERIOD.id -> {
                Timber.i("Obsolete GPR command received %s", command.commandId)
                throw VsmException(R.string.gpr_command_is_obsolete)
            }
            ProtoFieldConstants.Commands.MISSION_SET_HOME.id -> {
                val home: HomeLocation = FromProtoUtils.getHomeCoords(command)
                // Setting the home location comes before the log line, so the message is logged
                // only if the call returns without throwing.
                val result = commandHandlerListenerLocal.setHome(home)
                Timber.i("Got Set Home cmd")
                return SimpleCommandResult(result)
            }
            ProtoFieldConstants.Commands.CAMERA_TRIGGER.id -> {
                // Same ordering as Set Home: the log line follows a successful camera trigger.
                val result = commandHandlerListenerLocal.cameraTrigger()
                Timber.i("Got Camera Trigger cmd")
                return SimpleCommandResult(result)
            }
            ProtoFieldConstants.Commands.MISSION_PAYLOAD_CONTROL.id -> {
                val attitude = FromProtoUtils.transformToCameraAttitude(command)
                val result = commandHandlerListenerLocal.cameraAttitude(attitude)
                Timber.i("Got Payload Control cmd")
                return SimpleCommandResult(result)
            }
        }
        // A payload id is answered with an empty result and no controller call; any other id is
        // reported as unsupported.
        return if (ProtoFieldConstants.PAYLOAD.isPayloadCommand(command.commandId)) {
            Timber.i("Got Payload cmd")
            SimpleCommandResult()
        } else {
            Timber.i("Got Unknown command %s", command.commandId)
            throw VsmException(R.string.unsupported_command)
        }

    }

    /**
     * Builds one map entry per waypoint index, using that index as both the mission command index
     * and the vehicle command id. For example, indexes [0, 3, 5] give the pairs (0,0), (3,3) and
     * (5,5).
     */
    private fun getMissionCommandMap(m: Mission): List<MissionCommandMap> {
        val explicitCommandIds = m.generateWaypointScrCmdIndexes()

        val commandMap = mutableListOf<MissionCommandMap>()
        // When the mission yields no index list, the loop is skipped and an empty list is
        // returned.
        explicitCommandIds?.let { idxs ->
            for (i in idxs.indices) {
                val e: MissionCommandMap = MissionCommandMap.newBuilder()
                    .setMissionCommandIdx(idxs[i])
                    .setVehicleCommandId(idxs[i])
                    .build()
                commandMap.add(e)
            }
        }
        return commandMap
    }

    // Turns the callback-based controller calls into suspending functions.
    inner class CommandAdapter {

        /**
         * The bound reference to the controller method is called with the success callback first
         * and the failure callback second; the other callback-based methods below follow the same
         * order.
         */
        suspend fun takeoff(): String = suspendCoroutine { coroutine ->
            val launch = missionController::takeoff
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun goHome(): String = suspendCoroutine { coroutine ->
            val launch = missionController::goHome
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun land(): String = suspendCoroutine { coroutine ->
            val launch = missionController::land
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun switchManualMode(): String = suspendCoroutine { coroutine ->
            val action = missionController::switchManualMode
            val point = ToFutureAdapterEntryPoint()
            action.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun switchGuidedMode(): String = suspendCoroutine { coroutine ->
            val launch = missionController::switchGuidedMode
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun switchAutoMode(): String = suspendCoroutine { coroutine ->
            val launch = missionController::switchAutoMode
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun pauseMission(): String = suspendCoroutine { coroutine ->
            val launch = missionController::pauseMission
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }

        suspend fun resumeMission(): String = suspendCoroutine { coroutine ->
            val launch = missionController::resumeMission
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }
        /**
         * The camera trigger command is carried out by the mission controller's photo method, not
         * by the camera controller.
         */
        suspend fun cameraTrigger(): String = suspendCoroutine { coroutine ->
            val launch = missionController::takePhoto
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) }
            )
        }


        /**
         * Calls the joystick controller directly and returns without waiting for any callback.
         */
        suspend fun switchJoystickMode() {
            joystickController.switchJoystickMode()
        }

        /**
         * Besides the two callbacks, the controller receives the mission and null as its last
         * argument.
         */
        suspend fun onMissionReceivedCmd(m: Mission): String = suspendCoroutine { coroutine ->
            val launch = missionController::onMissionReceived
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) },
                m,
                null
            )
        }

        /**
         * The only adapter method that goes to the camera controller; the attitude follows the two
         * callbacks.
         */
        suspend fun cameraAttitude(attitude: CameraAttitude): String = suspendCoroutine { coroutine ->
            val launch = cameraController::cameraAttitude
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) },
                attitude
            )
        }

        suspend fun setHome(homeLocation: HomeLocation): String = suspendCoroutine { coroutine ->
            val launch: (RunnableWithArg<String>, RunnableWithArg<Throwable>, HomeLocation) -> Unit = missionController::setHomeLocation
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) },
                homeLocation
            )
        }

        /**
         * Although it is declared suspend, it only forwards the joystick values and does not wait
         * for a result.
         */
        suspend fun directVehicleControl(j: Joystick) {
            joystickController.directVehicleControl(j)
        }

        /**
         * Forwards payload joystick values straight to the joystick controller; nothing is
         * returned.
         */
        fun directPayloadControl(j: Joystick) {
            joystickController.directPayloadControl(j)
        }

        /**
         * Sends a click-and-go target to guidedFly and suspends until a callback resumes the
         * coroutine.
         */
        suspend fun flyTo(gt: ClickAndGoTarget): String = suspendCoroutine { coroutine ->
            val launch = missionController::guidedFly
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) },
                gt
            )
        }

        /**
         * Also calls guidedFly, this time with a calibration figure as the argument after the
         * callbacks.
         */
        suspend fun fly(calibrationFigure: CalibrationFigure): String = suspendCoroutine { coroutine ->
            val launch = missionController::guidedFly
            val point = ToFutureAdapterEntryPoint()
            launch.invoke(
                RunnableWithArg<String> { coroutine.resume(it) },
                RunnableWithArg<Throwable> { coroutine.resumeWithException(it) },
                calibrationFigure
            )
        }
    }

}
