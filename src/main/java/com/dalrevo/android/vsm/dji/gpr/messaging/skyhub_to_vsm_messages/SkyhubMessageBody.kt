/*
 * Decodes an incoming payload into one of two body kinds: the caller builds the body, then calls
 * deserialize with the payload bytes. The sensors body keeps the bytes as they are. The telemetry
 * body reads them little-endian as a sender byte, followed by field records until the buffer is
 * empty.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

import com.dalrevo.android.vsm.dji.gpr.messaging.SkyhubSubsystem
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CompletePayloadMessage

import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed class SkyhubMessageBody : ISkyhubMessageBody {
    class SkyhubSensorsMessageBody(val msg: CompletePayloadMessage): SkyhubMessageBody(), ISensorsMessage {
        /**
         * Null until deserialize stores the payload array itself, not a copy.
         */
        override var dataFragment: ByteArray? = null

        override fun deserialize(dataFragment: ByteArray) {
            this.dataFragment = dataFragment
        }
    }

    class SkyhubTelemetryMessageBody(val msg: CompletePayloadMessage): SkyhubMessageBody(), ITelemetryMessage {
        /**
         * Unset until deserialize runs, so reading it earlier throws.
         */
        lateinit var sender: SkyhubSubsystem
        override var fields: List<SkyhubTelemetryField> = listOf()

        private enum class SkyhubFieldCode(val value: Byte) {
            TargetWpIndex(1),
            IsMissionExecutionAvailable(2);

            companion object {
                fun fromId(id: Byte): SkyhubFieldCode {
                    return SkyhubFieldCode.values().firstOrNull() { x -> x.value == id }
                        ?: throw IllegalArgumentException("Unknown telemetry field code ${id}.")
                }
            }
        }

        override fun deserialize(dataFragment: ByteArray) {
            val buff = ByteBuffer.wrap(dataFragment).order(ByteOrder.LITTLE_ENDIAN)

            this.sender = SkyhubSubsystem.byId(buff.get())

            val list = mutableListOf<SkyhubTelemetryField>()
            // Records carry no count, so reading stops only at the buffer end; a truncated record
            // throws BufferUnderflowException and an unknown code throws IllegalArgumentException.
            while (buff.hasRemaining()) {
                list.add(buff.readTelemetryField())
            }

            this.fields = list
        }

        /**
         * Reads a code byte and a flag byte, then reads the value only if the flag is nonzero: one
         * byte for the bool, four for the int. The bytes 01 01 05 00 00 00 02 00 give
         * TargetWaypointIndex(5), then IsMissionExecutionAvailable(null).
         */
        private fun ByteBuffer.readTelemetryField(): SkyhubTelemetryField {
            val typeField = SkyhubFieldCode.fromId(this.get())
            // A zero flag means the field carries no value
            val hasValue = this.get()

            return when (typeField) {
                SkyhubFieldCode.IsMissionExecutionAvailable -> {
                    TelemetryFields.IsMissionExecutionAvailable(
                        if (hasValue == (0).toByte()) {
                            null
                        } else {
                            // The byte is signed, so raw values from 0x80 up read as false.
                            this.get() > 0
                        }
                    )
                }
                SkyhubFieldCode.TargetWpIndex -> {
                    TelemetryFields.TargetWaypointIndex(
                        if (hasValue == (0).toByte()) {
                            null
                        } else {
                            this.int
                        }
                    )
                }
            }
        }
    }

    abstract fun deserialize(dataFragment: ByteArray)
}
