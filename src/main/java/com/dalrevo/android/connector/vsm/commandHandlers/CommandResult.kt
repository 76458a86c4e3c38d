/*
 * Turns a command's outcome into the device response that is sent back to the requester.
 */
package com.dalrevo.android.connector.vsm.commandHandlers

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

interface CommandResult {
    fun buildDeviceResponse(): VsmMessagesProto.Device_response
}
