/*
 * Command message with id 193 and an empty body, so its framed data block holds only the id.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages

class ClearMissionMsg : VsmToSkyhubCommandMsg() {
    override val id: Short
        get() = 193

    override val name: String
        get() = "clear_mission"

    override val body: ByteArray
        get() = byteArrayOf()
}
