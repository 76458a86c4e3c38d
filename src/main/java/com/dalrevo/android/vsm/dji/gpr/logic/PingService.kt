package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.protocol.Version
import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

import java.nio.ByteBuffer
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * A service sending ping messages with the protocol version and timestamp.
 *
 * @property onboardMessageSender A sender used for messages sending.
 * @property pingPeriodMs A period between ping messages in milliseconds.
 * @property vsmToSkyhubProtoVersion Skyhub protocol current version.
 */
class PingService(
        private val onboardMessageSender: OnboardMessageSender,
        private val pingPeriodMs: Long,
        private val vsmToSkyhubProtoVersion: Version) {

    private var timer: ScheduledFuture<*>? = null

    /**
     * Starts service.
     * @param executor Executor to surround timer periodic task.
     */
    fun start(executor: ScheduledExecutorService) {
        // The first ping is sent one period after start, not immediately.
        timer = executor.scheduleAtFixedRate(
                { onTime() },
                pingPeriodMs,
                pingPeriodMs,
                TimeUnit.MILLISECONDS)
    }

    /**
     * Stops service.
     */
    fun stop() {
        // Calling stop before start does nothing because timer is still null.
        timer?.cancel(true)
    }

    /**
     * Sends the ping.
     */
    internal suspend fun sendPing() {
        // The message id, -2, is sent as a single signed byte.
        val msg = OnboardMessage(
                // Ping message id.
                (-2).toByte(),
                createPingMsgData(),
                MessageIdentity.Outgoing.nextForSingleMessageActivity("ping"))
        onboardMessageSender.sendMessage(msg)
    }

    /**
     * Creates ping message data.
     * \return Ping message data.
     */
    private fun createPingMsgData(): ByteArray =
            ByteBuffer
                    .allocate(10)
                    .order(OnboardMessage.BYTE_ORDER)
                    .putLong(System.currentTimeMillis())
                    .array()
                    .apply {
                        // Layout is 10 bytes: an 8-byte millisecond timestamp in the onboard byte
                        // order, then the major and minor version as one byte each. Versions above
                        // 255 are truncated by toByte.
                        this[8] = vsmToSkyhubProtoVersion.major.toByte()
                        this[9] = vsmToSkyhubProtoVersion.minor.toByte()
                    }

    /**
     * Called on ping service timer elapsed once.
     */
    private fun onTime() {
        // Sending ping only if the sender is ready to transfer.
        if (onboardMessageSender.state != OnboardMessageSender.State.ReadyToTransfer) {
            // Ticks while the sender isn't ready are skipped, not queued.
            return
        }

        // The send runs in its own coroutine so the scheduler thread isn't blocked; a failure is
        // only logged and the next tick tries again.
        GlobalScope.launch {
            try {
                sendPing()
                Timber.v("Ping sent.")
            }
            catch (e: Exception) {
                Timber.e(e,"Ping sending failed.")
            }
        }
    }
}
