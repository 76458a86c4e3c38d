/*
 * Delivers a message to registered handlers every pongInterval ms while sending is on, and flips
 * sending on or off every powerSwitchIntervalMs to imitate a link that comes and goes. Sending
 * starts at construction only when isSkyhubConnected is true. Each flip either cancels the pong
 * timer and clears it, or starts a new one, so isPongSendingEnabled simply tracks whether a timer
 * is held.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics

import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver
import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage
import kotlin.concurrent.timer

class OnboardMessageReceiverStub(
    isSkyhubConnected: Boolean,
    powerSwitchIntervalMs: Long,
    val pongInterval: Long
) : OnboardMessageReceiver {
    private var pongMessageTrigger: java.util.Timer? = null
    private val powerSwitcher: java.util.Timer
    private val listeners = mutableSetOf<OnboardMessageHandler>()

    init {
        if (isSkyhubConnected) {
            enablePongSending()
        }


        // Example: with 5000 ms and a connected start, sending stops at 5 s, resumes at 10 s and
        // stops again at 15 s.
        powerSwitcher = timer(initialDelay = powerSwitchIntervalMs, period = powerSwitchIntervalMs) {
            if (isPongSendingEnabled) disablePongSending() else enablePongSending()
        }
    }



    private val isPongSendingEnabled: Boolean
        get() = pongMessageTrigger != null

    private fun enablePongSending() {
        pongMessageTrigger = timer(period = pongInterval) { onPongReceived(createPongMessageProtocol_0_2()) }
    }

    private fun disablePongSending() {
        pongMessageTrigger?.cancel()
        pongMessageTrigger = null
    }

    fun createPongMessageProtocol_0_2() : OnboardMessage {
        return OnboardMessage.parseMessage(byteArrayOf())
    }


    fun onPongReceived(pong: OnboardMessage) {
        listeners.forEach { it.handle(pong) }
    }


    override fun addHandler(h: OnboardMessageHandler) {
        listeners.add(h)
    }

    override fun removeHandler(h: OnboardMessageHandler) {
        listeners.remove(h)
    }
}
