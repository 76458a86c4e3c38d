/*
 * Result for a command that succeeded with no payload: the response always carries status OK, plus
 * an optional warning text.
 */
package com.dalrevo.android.connector.vsm.commandHandlers

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

class SimpleCommandResult(val warning: String? = null) : CommandResult {
    override fun buildDeviceResponse(): VsmMessagesProto.Device_response {
        val builder = VsmMessagesProto.Device_response.newBuilder()
            .setCode(VsmDefinitionsProto.Status_code.STATUS_OK)

        // A null warning leaves the status text unset.
        if (warning != null) {
            builder.status = warning
        }
        return builder.build()
    }

}
