package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

/**
 * Sends messages to the connected ground stations.
 */
interface UcsSender {
    /**
     * Gives the caller no word of delivery.
     */
    fun sendMessage(message: VsmMessagesProto.Vsm_message)
}
