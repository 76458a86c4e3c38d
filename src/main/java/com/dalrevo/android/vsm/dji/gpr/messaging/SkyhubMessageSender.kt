/*
 * Splits an outgoing message into chunks and sends them in order to the onboard device, one
 * onboard message per chunk, reporting progress after each send.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging

import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender
import com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages.VsmToSkyhubMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

import timber.log.Timber

class SkyhubMessageSender(val toOnboardDevice: OnboardMessageSender) {

    suspend fun send(msg: VsmToSkyhubMessage, onProgress: ((Float) -> Unit)? = null) {
        val messages = msg.getChunks(toOnboardDevice.packageMaxSizeBytes - 4)
        Timber.d("${messages.size} chunks created.")

        for (i in messages.indices) {
            val chunk = messages[i]
            this.toOnboardDevice.sendMessage(
                OnboardMessage(
                    (-4).toByte(),
                    chunk.generateArray(),
                    chunk.diagnosticId
                )
            )

            try {
                // Progress is the index over the chunk count, so with 4 chunks it reads 0, 0.25,
                // 0.5 and 0.75 and never 1; a throwing callback is only logged and sending carries
                // on.
                onProgress?.invoke(i.toFloat() / messages.size)
            } catch (e: Exception) {
                Timber.e(e, "The 'onProgress' raised an error unexpectedly.")
            }
        }
    }
}
