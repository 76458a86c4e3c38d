/*
 * Routes joystick input to the drone through the bridge. Vehicle moves and joystick-mode switches
 * go through the mission controller's callback API, which is wrapped as suspend calls. Payload
 * input drives gimbal rotation and continuous camera zoom directly. Each vehicle and payload
 * command first checks whether remote joystick control is enabled and reports the command to an
 * optional listener, marked allowed or denied. A millisecond timestamp shared by both paths limits
 * how often a denied payload command throws.
 */
package com.dalrevo.android.vsm.dji.drone.controller

import com.dalrevo.android.domain.VsmException
import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection
import com.dalrevo.android.model.dto.Joystick
import com.dalrevo.android.vsm.dji.drone.DroneBridge
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.drone.JoystickController
import com.dalrevo.android.vsm.services.VsmAppMainService.DirectJoystickControlListener
import com.dalrevo.android.vsm.services.VsmAppMainService.DirectJoystickControlListener.JoystickControlType
import com.dalrevo.android.vsm.services.VsmAppMainService.DirectJoystickControlListener.JoystickControlType.CAMERA
import com.dalrevo.android.vsm.services.VsmAppMainService.DirectJoystickControlListener.JoystickControlType.VEHICLE
import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.absoluteValue

class JoystickControllerDjiImpl(
    private val droneBridge: DroneBridge
) : JoystickController {

    /**
     * When null, notifyCommand reports nothing; it is replaced only through
     * setDirectPayloadControlListenerVar.
     */
    private var directPayloadControlListener: DirectJoystickControlListener? = null
    /**
     * Starts at 0, so the first denial always passes the two-second check. A denied vehicle
     * command also advances it, which silences a payload denial that follows within the window.
     */
    private var dpcLastTime: Long = 0

    override fun setDirectPayloadControlListenerVar(listener: DirectJoystickControlListener?) {
        directPayloadControlListener = listener
    }

    override suspend fun switchJoystickMode() {
        // When control is disabled, the listener gets a null joystick and the exception is thrown
        // before the drone is called.
        if (!droneBridge.droneMissionController.isRemoteJoystickControlEnabled) {
            notifyCommand(
                joystick = null,
                allowsCommand = false,
                commandType = VEHICLE
            )

            throw VsmException(R.string.remote_control_denied)
        }
        val entryPoint = ToFutureAdapterEntryPoint()
        // Suspends until one of the two callbacks fires, and the returned string is discarded.
        // Here a null throwable becomes a generic failure, whereas move treats it as success.
        suspendCoroutine<String?> { continuation ->
            droneBridge.droneMissionController.switchJoystickMode(
                RunnableWithArg { result ->
                    continuation.resume(result)
                },
                RunnableWithArg { throwable ->
                    if (throwable == null) {
                        continuation.resumeWithException(Exception("Unknown error."))
                    } else {
                        try {
                            // An IllegalStateException from initEntryPoint is ignored, so the
                            // original throwable still reaches the caller.
                            throwable.initEntryPoint(entryPoint)
                        } catch (e: IllegalStateException) {
                        }
                        continuation.resumeWithException(throwable)
                    }
                }
            )
        }
    }

    override suspend fun directVehicleControl(j: Joystick) {
        if (droneBridge.droneMissionController.isRemoteJoystickControlEnabled) {
            notifyCommand(
                joystick = j,
                allowsCommand = true,
                commandType = VEHICLE
            )
            val entryPoint = ToFutureAdapterEntryPoint()
            suspendCoroutine<String?> { continuation ->
                droneBridge.droneMissionController.move(
                    RunnableWithArg { result ->
                        continuation.resume(result)
                    },
                    RunnableWithArg { throwable ->
                        if (throwable == null) {
                            // For move, a null error is treated as completion with a null result.
                            continuation.resume(null)
                        } else {
                            try {
                                throwable.initEntryPoint(entryPoint)
                            } catch (e: IllegalStateException) {
                            }
                            continuation.resumeWithException(throwable)
                        }

                    },
                    j
                )
            }

        } else {
            notifyCommand(
                joystick = j,
                allowsCommand = false,
                commandType = VEHICLE
            )
            // Vehicle denials never throw. They only move the shared timestamp forward.
            if ((System.currentTimeMillis() - dpcLastTime) > 2000) {
                dpcLastTime = System.currentTimeMillis()
            }
        }
    }

    override fun directPayloadControl(j: Joystick) {
        if (droneBridge.droneMissionController.isRemoteJoystickControlEnabled) {
            notifyCommand(
                joystick = j,
                allowsCommand = true,
                commandType = CAMERA
            )
            // Dead zone: rotation stops only when all three axes are under 0.1 in magnitude. For
            // example, pitch 0.05, yaw -0.08 and roll 0 stop the gimbal. Pitch 0.1 with yaw 0.05
            // sends both values, small one included.
            if (abs(j.pitch) < 0.1 && abs(j.yaw) < 0.1 && abs(j.roll) < 0.1) {
                droneBridge.gimbalController.stopRotation()
            } else {
                droneBridge.gimbalController.startRotation(
                    j.pitch.toFloat(),
                    j.yaw.toFloat(),
                    j.roll.toFloat()
                )
            }
            // Only exactly 0.0 stops the zoom. Otherwise the magnitude is the speed and the sign
            // is the direction, so -0.5 zooms out at 0.5.
            if (j.zoom == 0.0) {
                droneBridge.cameraZoomController.stopContinuousZoom()
            } else {
                droneBridge.cameraZoomController.startContinuousZoom(
                    j.zoom.absoluteValue,
                    if (j.zoom > 0) ZoomDirection.ZOOM_IN else ZoomDirection.ZOOM_OUT
                )
            }
        } else {
            notifyCommand(
                joystick = j,
                allowsCommand = false,
                commandType = CAMERA
            )
            // Report the denial at most once every 2 seconds
            if ((System.currentTimeMillis() - dpcLastTime) > 2000) {
                dpcLastTime = System.currentTimeMillis()
                // The timestamp is set before throwing. With denials every 500 ms, only the first
                // throws until more than 2000 ms have passed.
                throw VsmException(R.string.remote_control_denied)
            }
        }
    }

    private fun notifyCommand(
        joystick: Joystick?,
        allowsCommand: Boolean,
        commandType: JoystickControlType
    ) {
        // Does nothing when no listener is set.
        directPayloadControlListener?.onCommand(joystick, allowsCommand, commandType)
    }
}
