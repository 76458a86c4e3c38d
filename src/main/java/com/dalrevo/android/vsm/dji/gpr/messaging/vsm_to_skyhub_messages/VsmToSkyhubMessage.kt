/*
 * Contract for outgoing messages, which split themselves into payload chunks bounded by the given
 * maximum size.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage

interface VsmToSkyhubMessage {

    fun getChunks(chunkMaxSizeBytes: Int): Array<PayloadMessage>
}
