/*
 * Routes joystick input to vehicle or payload control and switches joystick mode. Vehicle control
 * and mode switching are suspend functions; payload control is not.
 */
package com.dalrevo.android.vsm.drone

import com.dalrevo.android.model.dto.Joystick
import com.dalrevo.android.vsm.services.VsmAppMainService

interface JoystickController {
    suspend fun directVehicleControl(joystick: Joystick)

    fun directPayloadControl(joystick: Joystick)

    fun setDirectPayloadControlListenerVar(listener: VsmAppMainService.DirectJoystickControlListener?)

    suspend fun switchJoystickMode()
}
