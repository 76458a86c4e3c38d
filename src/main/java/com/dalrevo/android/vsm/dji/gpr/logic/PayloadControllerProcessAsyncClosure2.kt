package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.diagnostics.messageIdFormattedForLog
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import timber.log.Timber

/**
 * A helper class that logs on message processing completion.
 *
 * @param message A message on which the processing was started.
 */
internal class PayloadControllerProcessAsyncClosure2(
        private val message: VsmMessagesProto.Vsm_message) : Runnable {

    /**
     * Debug-level log only; it has no effect on the processing result.
     */
    override fun run() {
        Timber.d("Message #%s processed.", message.messageIdFormattedForLog)
    }
}
