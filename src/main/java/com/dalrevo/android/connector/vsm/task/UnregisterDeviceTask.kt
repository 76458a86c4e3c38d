/*
 * Sends an unregister-device message for one vehicle session id to every connected session that
 * has that vehicle registered, then removes that session's command handler for the id. Both send
 * overloads build the message through the private createMessage, so nothing is sent while
 * vehicleSessionId is still 0. The VehicleModel-based createMessage override only calls
 * AppUtils.forbiddenMethod and returns null.
 */
package com.dalrevo.android.connector.vsm.task

import com.dalrevo.android.connector.vsm.MessageSessionWrapper
import com.dalrevo.android.model.utils.AppUtils
import com.dalrevo.android.model.vehicle.VehicleModel
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Unregister_device
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message

class UnregisterDeviceTask : AbstractProtoTask() {
    /**
     * Volatile so a session id written on one thread is seen by the thread that calls send.
     */
    @JvmField
    @Volatile
    var vehicleSessionId = 0

    override fun send(connector: TaskSupport, force: Boolean) {
        createMessage()?.let { callMessage ->
            connector.connectedSessions?.forEach { msw ->
                if (msw.isVehicleWithIdRegistered(vehicleSessionId)) {
                    msw.messageSession.sendAsync(callMessage)
                    // The handler is removed only in sessions where the vehicle was registered,
                    // and only after the message is queued.
                    msw.removeCommandHandler(vehicleSessionId)
                }
            }
        }
    }

    override fun send(msw: MessageSessionWrapper, connector: TaskSupport, force: Boolean) {
        createMessage()?.let { callMessage ->
            if (msw.isVehicleWithIdRegistered(vehicleSessionId)) {
                msw.messageSession.sendAsync(callMessage)
                msw.removeCommandHandler(vehicleSessionId)
            }
        }
    }

    private fun createMessage(): Vsm_message? {
        // 0 means no session id has been set, so both send overloads send nothing.
        return if (vehicleSessionId == 0) {
            null
        } else Vsm_message.newBuilder().setDeviceId(vehicleSessionId)
            .setUnregisterDevice(Unregister_device.newBuilder().build()).build()
    }

    override fun createMessage(
        msw: MessageSessionWrapper?,
        vm: VehicleModel,
        force: Boolean
    ): Vsm_message? {
        // this should never be called because send() overrides are used
        AppUtils.forbiddenMethod("UnregisterDeviceTask is not dependent on VehicleModel")
        return null
    }
}
