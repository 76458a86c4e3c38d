package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A frame of the onboard data link: id byte, payload length byte, payload, then the CRC-16/MCRF4XX
 * of the preceding bytes (little-endian). Negative ids go to the Skyhub (-2 ping, -4 payload
 * chunk), positive ids come from it (2 payload chunk, 4 pong).
 */
class OnboardMessage(
    val id: Byte,
    val payload: ByteArray,
    val diagnosticId: MessageIdentity
) {
    /**
     * False when a received frame is cut short or its checksum doesn't match.
     */
    var isValid: Boolean = true
        private set

    fun toByteArray(): ByteArray {
        // The length goes out as one byte, so payloads must stay within 255 bytes.
        val buffer = ByteBuffer.allocate(payload.size + OVERHEAD_BYTES).order(BYTE_ORDER)
            .put(id)
            .put(payload.size.toByte())
            .put(payload)
        val crc = CrcMCRF4XX()
        // The checksum covers id, length and payload, everything written so far.
        crc.feedBytes(buffer.array(), 0, buffer.position())
        return buffer.putShort(crc.crcValue.toShort()).array()
    }

    companion object {
        @JvmField
        val BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

        /**
         * Id, length and the two checksum bytes.
         */
        const val OVERHEAD_BYTES = 4

        @JvmStatic
        fun parseMessage(bytes: ByteArray): OnboardMessage {
            val identity = MessageIdentity.Incoming.next()
            if (bytes.size < OVERHEAD_BYTES) {
                // Frames shorter than four bytes become an invalid message with id 0 and no
                // payload.
                return OnboardMessage(0, byteArrayOf(), identity).apply { isValid = false }
            }
            // A length byte larger than what arrived is clipped to the bytes received; the size
            // check below then marks the frame invalid.
            val length = minOf(bytes[1].toInt() and 0xFF, bytes.size - OVERHEAD_BYTES)
            val message = OnboardMessage(bytes[0], bytes.copyOfRange(2, 2 + length), identity)
            val crc = CrcMCRF4XX()
            crc.feedBytes(bytes, 0, 2 + length)
            // Example: 10 bytes with length 6 read the checksum from bytes 8 and 9.
            val received = ByteBuffer.wrap(bytes, 2 + length, 2).order(BYTE_ORDER).short.toInt() and 0xFFFF
            message.isValid = bytes.size == length + OVERHEAD_BYTES && received == crc.crcValue
            return message
        }
    }
}
