/*
 * Frames a command for the flight controller by putting the two-byte id in front of the body and
 * splitting the block into PayloadMessage chunks. Subclasses supply only id, name and body.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages

import com.dalrevo.android.vsm.dji.gpr.messaging.SkyhubSubsystem
import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import java.nio.ByteBuffer

abstract class VsmToSkyhubCommandMsg : VsmToSkyhubMessage {

    override fun getChunks(chunkMaxSizeBytes: Int): Array<PayloadMessage> {
        // Read once, because body may be recomputed on each access.
        val body = body

        // Two extra bytes hold the id, written in the onboard byte order; a 10-byte body gives a
        // 12-byte block.
        val dataBlock = ByteBuffer
            .allocate(body.size + 2)
            .order(OnboardMessage.BYTE_ORDER)
            .putShort(id)
            .put(body)
            .array()

        return PayloadMessage.splitDataBlock(
            (-128).toByte(),
            SkyhubSubsystem.FlightController.id, //This is custom functionality - the destination subsystem is known statically
            dataBlock,
            chunkMaxSizeBytes,
            MessageIdentity.Activity("cmd:$name")
        )
    }

    abstract val id: Short

    abstract val name: String

    abstract val body: ByteArray
}
