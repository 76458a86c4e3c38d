/*
 * Contract for code that carries out one device command and yields its result.
 */
package com.dalrevo.android.connector.vsm.commandHandlers

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

interface CommandHandler {
    suspend fun process(command: VsmMessagesProto.Device_command): CommandResult
}
