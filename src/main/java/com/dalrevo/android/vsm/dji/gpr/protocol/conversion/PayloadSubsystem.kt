/*
 * Describes one GPR-type subsystem bound to a payload id and derives a readable payload name from
 * a fixed table.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.conversion

import com.dalrevo.android.connector.proto.Subsystem
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto

class PayloadSubsystem(val payloadId: Byte) : Subsystem(VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_GPR) {
    /**
     * Masking reads the byte as unsigned, so byte -128 matches 0x80; unlisted ids give null.
     */
    val payloadName: String? = when (payloadId.toInt() and 0xff) {
        0x01 -> "Ground penetrating radar"
        0x02 -> "Gas detector"
        0x03 -> "Onboard computer (Legacy)"
        0x04 -> "Altimeter"
        0x05 -> "Gas Analyzer (Legacy)"
        0x06 -> "Echosounder"
        0x07 -> "Metal detector"
        0x80 -> "Skyhub"
        else -> null
    }
}
