/*
 * Result for an upload command: the response reports OK together with the mission id and every
 * mission command map entry, in list order.
 */
package com.dalrevo.android.connector.vsm.commandHandlers

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

class UploadCommandResult(
    val missionId: Int,
    val mission: List<VsmMessagesProto.Mission_command_map>,
    val warning: String? = null) : CommandResult {
    override fun buildDeviceResponse(): VsmMessagesProto.Device_response {
        val builder = VsmMessagesProto.Device_response.newBuilder()
            .setCode(VsmDefinitionsProto.Status_code.STATUS_OK)
            .setMissionId(missionId)
            .addAllMissionCommandMap(mission)

        // When a warning is given, it goes into the status text while the code stays OK.
        if (warning != null) {
            builder.status = warning
        }
        return builder.build()
    }
}
