/*
 * Runs a payload send as a step in a CompletionStage chain. apply launches a coroutine that sends
 * the payload messages through the controller and then reports the outcome on the message session.
 * For mission upload commands, the outcome goes out as a notification instead of a command result,
 * on both success and failure.
 */
package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.connector.proto.ProtoFieldConstants
import com.dalrevo.android.connector.vsm.messageHandlers.MessageHandler
import com.dalrevo.android.domain.VsmException
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import com.dalrevo.common.ToFutureAdapter
import com.dalrevo.messaging.api.MessageSession
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import java8.util.concurrent.CompletionStage
import java8.util.function.Function

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal class PayloadControllerProcessAsyncClosure<T, R>(
        private val controller: PayloadController,
        private val payloadMessages: Array<PayloadMessage>,
        private val command: VsmMessagesProto.Device_command,
        private val messageSession: MessageSession,
        private val message: VsmMessagesProto.Vsm_message) : Function<Void, CompletionStage<Void>> {

    /**
     * The returned stage wraps the launched coroutine job through ToFutureAdapter, and the
     * incoming value is ignored.
     */
    override fun apply(v: Void?): CompletionStage<Void> = ToFutureAdapter.asFuture(GlobalScope.launch {
        // This stays null when the send succeeds, and the finally block reads it to choose between
        // success and failure reporting.
        var vsmException: VsmException? = null
        try {
            controller.send(payloadMessages)
        } catch (e: Exception) {
            // The exception's message is passed on, and the unknown-error resource is used when
            // the exception has none.
            vsmException = VsmException(
                    com.dalrevo.android.vsm.djishared.R.string.failed_to_send_data_to_skyhub,
                    e.message ?: com.dalrevo.android.vsm.djishared.R.string.unknown_error)
            Timber.e(
                    e,
                    "Command #%d processing error. Failed to send data to the Skyhub.",
                    command.commandId)
        } finally {
            if (vsmException == null) {
                Timber.d("Command #%d successfully processed.", command.commandId)
                // A mission upload gets an info notification, while every other command gets a
                // success result for the original message.
                if (command.commandId != ProtoFieldConstants.Commands.MISSION_UPLOAD.id) {
                    controller.sendCommandResultSuccess(messageSession, message)
                } else {
                    controller.trySendNotification(
                            messageSession,
                            controller.resourcesAccessor.getString(com.dalrevo.android.vsm.djishared.R.string.skyhub_mission_uploaded),
                            MessageHandler.Severity.Info)
                }
            } else if (command.commandId != ProtoFieldConstants.Commands.MISSION_UPLOAD.id) {
                // The failure result carries the VsmException built in the catch block, so the
                // sender sees the send error.
                controller.sendCommandResultFailure(messageSession, message, vsmException)
            } else {
                controller.trySendNotification(
                        messageSession,
                        controller.resourcesAccessor.getString(com.dalrevo.android.vsm.djishared.R.string.skyhub_mission_uploading_fail),
                        MessageHandler.Severity.Error)
            }
        }
    })
}
