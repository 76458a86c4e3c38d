/*
 * Reads a two-part version-like identity from a byte array by skipping the first four bytes and
 * decoding the next four as two little-endian unsigned 16-bit values, maj then min.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics

import java.nio.ByteBuffer
import java.nio.ByteOrder

class ChainLinkIdentity private constructor (
    val maj: UShort,
    val min: UShort
) {
    companion object {
        @JvmStatic
        fun getFor(data: ByteArray): ChainLinkIdentity {
            // The wrapped window is offsets 4 to 7, so data shorter than 8 bytes throws
            // IndexOutOfBoundsException; for example bytes 01 00 FF FF there give maj 1 and min
            // 65535.
            val byteBuffer = ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN)
            val major = byteBuffer.short.toUShort()
            val minor = byteBuffer.short.toUShort()
            return ChainLinkIdentity(major, minor)
        }
    }

    override fun toString(): String =
        String.format("", maj, min)
}
