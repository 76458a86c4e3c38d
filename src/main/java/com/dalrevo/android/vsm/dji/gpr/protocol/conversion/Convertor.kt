/*
 * Converts between payload-side messages and VSM protobuf messages, using the subsystems exposed
 * by payloadInfoProvider. Outgoing commands are matched to a subsystem by command id; their first
 * parameter is base64-decoded and split into PayloadMessage chunks of at most maxMessageSize.
 * Incoming Skyhub messages become a Vsm_message whose Device_status holds telemetry fields of the
 * subsystem with the same payloadId. The subsystem name field is added only when more than
 * SUBSYSTEM_NAME_RESEND_TIMEOUT_MS has passed since it was last added, tracked per subsystem in
 * lastSentValuesTime. Until payloadInfoProvider is set, canConvertFrom returns false and both
 * conversions return null.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.conversion

import android.util.Base64
import com.dalrevo.android.connector.proto.Subsystem
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask
import com.dalrevo.android.model.vehicle.VehicleModel
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_status
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Telemetry_field
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message
import timber.log.Timber

open class Convertor(private val maxMessageSize: Int) {

    /**
     * When null, every lookup short-circuits: canConvertFrom is false, and convertCommand and
     * createMessage return null.
     */
    var payloadInfoProvider: IPayloadInfoProvider? = null
    /**
     * Last wall-clock time the subsystem name field was added for each subsystem; normal and empty
     * messages both update it, so they share one resend timer.
     */
    private val lastSentValuesTime: MutableMap<PayloadSubsystem, Long> = HashMap()

    fun canConvertFrom(vsmCommand: Device_command): Boolean = isPayloadCommand(vsmCommand)

    /**
     * True only if some subsystem knows the command id and that command's key is
     * PAYLOAD_COMMAND_KEY; convertCommand does not check the key itself.
     */
    private fun isPayloadCommand(vsmCommand: Device_command): Boolean =
        payloadInfoProvider
            ?.subsystems
            ?.any {
                val command = it.findCommand(vsmCommand.commandId)
                command != null && command.commandKey.key == PAYLOAD_COMMAND_KEY
            }
            ?: false

    /**
     * The first subsystem that knows the command id wins and supplies the payload id.
     */
    fun convertCommand(vsmCommand: Device_command): Array<PayloadMessage>? {
        var payloadId: Byte? = null

        var command: Subsystem.Command? = null
        for (subsystem in payloadInfoProvider?.subsystems ?: return null) {
            command = subsystem.findCommand(vsmCommand.commandId)
            if (command != null) {
                payloadId = subsystem.payloadId
                break
            }
        }

        // Only parameter 0's string value is sent: it is base64-decoded and split into chunks of
        // at most maxMessageSize, all with the fixed command message type. A missing parameter or
        // malformed base64 throws rather than returning null.
        return if (command == null) null else
            PayloadMessage.splitDataBlock(
                PAYLOAD_COMMAND_MESSAGE_MESSAGE_TYPE_ID,
                payloadId ?: return null,
                Base64.decode(vsmCommand.getParameters(0).value.stringValue, Base64.DEFAULT),
                maxMessageSize,
                MessageIdentity.Activity("cmd:unknown")
            )
    }

    /**
     * Returns null if there is no provider, no subsystem with msg.payloadId, or a sensors message
     * that cannot be mapped. Any other body type yields a message with an empty Device_status.
     */
    fun createMessage(vm: VehicleModel, msg: SkyhubToVsmMessage): Vsm_message? {
        val subsystem =
            (payloadInfoProvider ?: return null)
                .subsystems
                .firstOrNull { it.payloadId == msg.payloadId }

        if(subsystem == null) {
            Timber.w("Subsystem with payload id #${msg.payloadId.toInt()} is not registered. The message #${msg.identification.toInt()} has been skipped.")
            return null
        }

        var hasError = false
        val info = vm.droneInfo

        // Every field in the message gets this vehicle timestamp rather than a time from the
        // incoming message.
        val sinceEpoch = info.sinceEpoch
        val fieldBuilder = Device_status.newBuilder()
        val messageBuilder = Vsm_message.newBuilder().setDeviceId(vm.droneInfo.vehicleSessionId)

        when (val body = msg.body) {
            is SkyhubMessageBody.SkyhubTelemetryMessageBody -> {
                Timber.d("Telemetry message received with ${body.fields.size} fields.")
                // Fields the subsystem does not register are skipped with a warning, so the status
                // can hold fewer fields than the message.
                for (field in body.fields) {
                    val telemetry = subsystem.findTelemetry(field.name)

                    if(telemetry == null) {
                        Timber.w("Telemetry field '${field.name}' is not registered.")
                        continue
                    }

                    fieldBuilder.addTelemetryFields(
                        Telemetry_field.newBuilder()
                            .setFieldId(telemetry.field.id)
                            .setMsSinceEpoch(sinceEpoch)
                            .setValue(
                                field.getValue(
                                    { AbstractProtoTask.buildNaValue() },
                                    AbstractProtoTask::buildBooleanValue,
                                    AbstractProtoTask::buildIntValue
                                )
                            )
                            .build()
                    )
                }

                addSubsystemNameField(fieldBuilder, subsystem, sinceEpoch)
            }
            is SkyhubMessageBody.SkyhubSensorsMessageBody -> {
                // msg.type picks the single telemetry key this fragment fills, for example type 1
                // fills "payload_data"; any other type sets hasError and drops the whole message.
                val key = when(msg.type) {
                    0.toByte() -> "payload_status"
                    1.toByte() -> "payload_data"
                    2.toByte() -> "payload_value"
                    else -> {
                        Timber.w("Unknown message type ${msg.type}")
                        hasError = true
                        null
                    }
                }

                val telemetry = if (key != null) subsystem.findTelemetry(key) else null

                if(telemetry == null) {
                    Timber.w("Desired telemetry field not found for $key")
                    hasError = true
                } else {
                    // Each unsigned byte of the fragment becomes one character of the string value
                    body.dataFragment?.let {
                        // For example, byte -1 becomes 255, i.e. the character U+00FF, with no
                        // charset decoding.
                        fieldBuilder.addTelemetryFields(AbstractProtoTask.buildString(telemetry.field.id, String(it.map { fragment -> fragment.toInt() and 0xff }.toIntArray(), 0, it.size), sinceEpoch))
                    } ?: fieldBuilder.addTelemetryFields(AbstractProtoTask.buildNan(telemetry.field.id, sinceEpoch))

                    addSubsystemNameField(fieldBuilder, subsystem, sinceEpoch)
                }
            }
            else -> {}
        }

        if(hasError)
            return null

        messageBuilder.setDeviceStatus(fieldBuilder)
        return messageBuilder.build()
    }

    /**
     * Example: added at t=0, skipped for a message at t=10 000 (not strictly greater), added again
     * at t=10 001. Without a "subsystem_name" telemetry the timer still resets but nothing is
     * added.
     */
    private fun addSubsystemNameField(fieldBuilder: Device_status.Builder, subsystem: PayloadSubsystem, sinceEpoch: Long) {
        val currentTime = System.currentTimeMillis()
        val sendTime = lastSentValuesTime[subsystem]
        if (sendTime == null || currentTime - sendTime > SUBSYSTEM_NAME_RESEND_TIMEOUT_MS) {
            lastSentValuesTime[subsystem] = currentTime

            subsystem.findTelemetry("subsystem_name")?.field?.run {
                // A payload with no known name is sent as NaN.
                subsystem.payloadName?.let {
                    fieldBuilder.addTelemetryFields(AbstractProtoTask.buildString(id, it, sinceEpoch))
                } ?: fieldBuilder.addTelemetryFields(AbstractProtoTask.buildNan(id, sinceEpoch))
            }
        }
    }

    /**
     * Same timing rule as addSubsystemNameField, but always writes NaN; it resets the same timer,
     * so a following normal message can skip the real name for up to 10 s.
     */
    private fun addEmptySubsystemNameField(fieldBuilder: Device_status.Builder, subsystem: PayloadSubsystem, sinceEpoch: Long) {
        val currentTime = System.currentTimeMillis()
        val sendTime = lastSentValuesTime[subsystem]
        if (sendTime == null || currentTime - sendTime > SUBSYSTEM_NAME_RESEND_TIMEOUT_MS) {
            lastSentValuesTime[subsystem] = currentTime

            subsystem.findTelemetry("subsystem_name")?.field?.run {
                fieldBuilder.addTelemetryFields(AbstractProtoTask.buildNan(id, sinceEpoch))
            }
        }
    }

    /**
     * Reports every telemetry registered for the subsystem as NaN with the vehicle's current
     * timestamp, for example when no data is available.
     */
    fun createEmptyFieldMessage(vm: VehicleModel, telemetryFieldSubsystem: PayloadSubsystem): Vsm_message {
        val info = vm.droneInfo

        val fieldBuilder = Device_status.newBuilder()
        val sinceEpoch = info.sinceEpoch

        for (telemetry in telemetryFieldSubsystem.telemetryList)
            fieldBuilder.addTelemetryFields(AbstractProtoTask.buildNan(telemetry.field.id, sinceEpoch))

        addEmptySubsystemNameField(fieldBuilder, telemetryFieldSubsystem, sinceEpoch)

        return Vsm_message.newBuilder()
            .setDeviceId(info.vehicleSessionId)
            .setDeviceStatus(fieldBuilder)
            .build()
    }

    companion object {
        private const val SUBSYSTEM_NAME_RESEND_TIMEOUT_MS = 10_000
        private const val PAYLOAD_COMMAND_MESSAGE_MESSAGE_TYPE_ID: Byte = -0x80
        private const val PAYLOAD_COMMAND_KEY = "payload_command"
    }
}
