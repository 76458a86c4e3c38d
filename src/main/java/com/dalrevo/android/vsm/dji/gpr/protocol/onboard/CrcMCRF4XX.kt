package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

/**
 * CRC-16/MCRF4XX (reflected polynomial 0x1021, initial value 0xFFFF, no final xor) over the
 * bytes fed so far.
 */
class CrcMCRF4XX {

    /**
     * Feeding never resets the value, so each frame needs a fresh instance.
     */
    var crcValue: Int = 0xFFFF
        private set

    fun feedByte(b: Byte) {
        // Byte-wise form of the reflected update, no bit loop; the masks keep it within 16 bits.
        var tmp = (b.toInt() and 0xFF) xor (crcValue and 0xFF)
        tmp = (tmp xor (tmp shl 4)) and 0xFF
        crcValue = ((crcValue ushr 8) xor (tmp shl 8) xor (tmp shl 3) xor (tmp ushr 4)) and 0xFFFF
    }

    fun feedBytes(bytes: ByteArray, offset: Int = 0, length: Int = bytes.size - offset) {
        for (i in offset until offset + length) {
            feedByte(bytes[i])
        }
    }
}
