/*
 * Decodes a pong payload into a timeout and a protocol version. The payload starts with an
 * eight-byte long, which is followed by two version bytes when the peer sends them.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

import com.dalrevo.android.vsm.dji.gpr.protocol.Version

import java.nio.ByteBuffer

class PongMessage(val timeout: Long, val protocolVersion: Version) {
    companion object {
        fun deserialize(data: ByteArray): PongMessage {
            val buffer = ByteBuffer.wrap(data).order(OnboardMessage.BYTE_ORDER)
            val timeout = buffer.long
            // Older peers send only the timeout; they are treated as protocol version 0.1
            var major = 0
            var minor = 1
            // Any payload longer than eight bytes is read as carrying both bytes. For example, a
            // ten-byte payload takes the major version from byte 8 and the minor from byte 9, each
            // unsigned, so 0xFF gives 255.
            if (data.size > Long.SIZE_BYTES) {
                major = buffer.get().toUByte().toInt()
                minor = buffer.get().toUByte().toInt()
            }
            return PongMessage(timeout, Version(major, minor))
        }
    }
}
