package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

/**
 * A payload data block put together from all its chunks.
 */
class CompletePayloadMessage(
    val identification: Short,
    val type: Byte,
    val payloadId: Byte,
    val payload: ByteArray
)
