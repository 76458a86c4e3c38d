package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

/**
 * Sends messages to the onboard device.
 */
interface OnboardMessageSender {

    enum class State {
        NotConnected,
        ReadyToTransfer
    }

    val state: State

    /**
     * The largest onboard frame the link carries, overhead included.
     */
    val packageMaxSizeBytes: Int

    /**
     * Suspends until the link confirms the frame; throws when it can't be sent.
     */
    suspend fun sendMessage(message: OnboardMessage)
}
