/*
 * Receives a VSM message, runs its single device command on a coroutine and, if the sender asked
 * for a reply, answers with the command's result or a failure response. processAsync launches the
 * work and returns it as a future. processAsyncImpl checks the message, gets the device's handler
 * from the session and calls it. Any error it throws becomes a STATUS_FAILED response, so each
 * path sends at most one reply.
 */
package com.dalrevo.android.connector.vsm.messageHandlers

import com.dalrevo.android.connector.vsm.MessageSessionWrapper
import com.dalrevo.android.connector.vsm.commandHandlers.CommandResult
import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.common.ToFutureAdapter.Companion.asFuture
import com.dalrevo.common.util.Strings
import com.dalrevo.messaging.api.MessageSession
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import java8.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class CommandMessageHandler(vehicleModelContainer: VehicleModelContainer) : MessageHandler(vehicleModelContainer) {
    /**
     * With unconfined dispatch, each launched body starts on the calling thread and stays there
     * until its first suspension.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    override fun processAsync(
        msg: VsmMessagesProto.Vsm_message,
        session: MessageSessionWrapper): CompletableFuture<Void?> {
        return scope.launch {
            processAsyncImpl(msg, session)
        }.asFuture()
    }

    private suspend fun processAsyncImpl(msg: VsmMessagesProto.Vsm_message, session: MessageSessionWrapper) {
        if (msg.deviceCommandsCount == 0) {
            // just cover invalid messages.
            Timber.d("The message #${getIdFormatted(msg)} was skipped because there is no commands in" +
                    " the message.")
            return
        }

        // An unset responseRequired field counts as false, so a reply is sent only if the sender
        // set it to true.
        var needsResponse = msg.hasResponseRequired() && msg.responseRequired
        if (!msg.hasMessageId()) {
            Timber.w("The message has no ID, there is no ability to send response.")
            // A missing ID overrides responseRequired, so no path below sends a reply.
            needsResponse = false
        }

        val result = try {
            if (!msg.hasDeviceId()) {
                throw IllegalArgumentException("Message #${getIdFormatted(
                    msg)}" +
                        " has commands but doesn't have device id. The message was skipped.")
            }

            // Only a single command per message is supported.
            if (msg.deviceCommandsCount > 1) {
                throw IllegalArgumentException("Multiple commands in one message are not supported.")
            }

            val commandHandler = session.getCommandHandler(msg.deviceId)
            // single() cannot throw here because the count is known to be exactly one.
            val deviceCommand = msg.deviceCommandsList.single()
            commandHandler.process(deviceCommand)
        } catch (e: Throwable) {
            Timber.e(e, "Command failed.")
            if (needsResponse) {
                trySendResponse(session, msg, e)
            }
            return
        }

        if (needsResponse) {
            trySendResponse(session, msg, result)
        }
    }

    private fun trySendResponse(session: MessageSessionWrapper, request: VsmMessagesProto.Vsm_message, commandResult: CommandResult) {
        trySendResponse(session, request, commandResult.buildDeviceResponse())
    }

    private fun trySendResponse(session: MessageSession, request: VsmMessagesProto.Vsm_message, error: Throwable) {
        // If the exception has no message or an empty one, the text falls back to the class name.
        // For example, an IllegalStateException with no text yields "Unknown error:
        // java.lang.IllegalStateException."
        val s =
            if (Strings.isNullOrEmpty(error.localizedMessage))
                "Unknown error: ${error.javaClass.name}."
            else
                error.localizedMessage

        trySendResponse(session, request, VsmMessagesProto.Device_response.newBuilder()
            .setCode(VsmDefinitionsProto.Status_code.STATUS_FAILED)
            .setStatus(s)
            .build())
    }
}
