/*
 * Wraps a complete payload message, copies its header fields and decodes its payload into a typed
 * body during construction, so from() either returns a fully decoded message or throws.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CompletePayloadMessage

import java.util.UnknownFormatConversionException

class SkyhubToVsmMessage private constructor(val msg: CompletePayloadMessage) {
    val payloadId: Byte = msg.payloadId
    val type: Byte = msg.type
    val identification: Short = msg.identification
    val body: SkyhubMessageBody

    companion object {
        fun from(completePayloadMessage: CompletePayloadMessage): SkyhubToVsmMessage {
            return SkyhubToVsmMessage(completePayloadMessage)
        }
    }

    private fun createBody(messageType: Byte): SkyhubMessageBody {
        // Types 0..2 carry sensor data, type 3 carries telemetry
        if(messageType == (0).toByte()
            || messageType == (1).toByte()
            || messageType == (2).toByte())
        {
            return SkyhubMessageBody.SkyhubSensorsMessageBody(msg)
        } else if (messageType == (3).toByte()) {
            return SkyhubMessageBody.SkyhubTelemetryMessageBody(msg)
        } else {
            throw UnknownFormatConversionException("Unknown message type $messageType")
        }
    }

    /**
     * Runs after the header properties above are set. Body is assigned before deserialize runs,
     * and errors from either step propagate out of from().
     */
    init {
        val body = createBody(msg.type)
        this.body = body

        body.deserialize(msg.payload)
    }
}
