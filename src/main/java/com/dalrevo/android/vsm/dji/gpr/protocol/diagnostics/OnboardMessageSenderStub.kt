/*
 * Implements OnboardMessageSender without transmitting anything: sendMessage only suspends for
 * singleMessageSendingTimeMs, the package limit is a fixed 100 bytes, and state is always
 * ReadyToTransfer.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics

import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage
import kotlinx.coroutines.delay

class OnboardMessageSenderStub(val singleMessageSendingTimeMs: Long) : OnboardMessageSender {
    override val packageMaxSizeBytes: Int
        get() = 100

    override suspend fun sendMessage(message: OnboardMessage) {
        // delay suspends the coroutine without blocking its thread; the message itself is never
        // read.
        delay(singleMessageSendingTimeMs)
    }


    override val state: OnboardMessageSender.State
        get() = OnboardMessageSender.State.ReadyToTransfer
}
