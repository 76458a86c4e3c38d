/*
 * Typed overloads that append a command argument to a Device_command builder as a Parameter_field,
 * wrapping the value in the matching Field_value setter.
 */
package com.dalrevo.ucs.proto

import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

fun VsmMessagesProto.Device_command.Builder.addParam(
    arg: CommandArgKey,
    value: Double
) = addParam(arg, VsmMessagesProto.Field_value.newBuilder().setDoubleValue(value).build())

/**
 * Widens to Long, so 5 is stored as 5L through setIntValue.
 */
fun VsmMessagesProto.Device_command.Builder.addParam(
    arg: CommandArgKey,
    value: Int
) = addParam(arg, value.toLong())

fun VsmMessagesProto.Device_command.Builder.addParam(
    arg: CommandArgKey,
    value: Long
) = addParam(arg, VsmMessagesProto.Field_value.newBuilder().setIntValue(value).build())

fun VsmMessagesProto.Device_command.Builder.addParam(
    arg: CommandArgKey,
    value: String
) = addParam(arg, VsmMessagesProto.Field_value.newBuilder().setStringValue(value).build())

/**
 * Every public overload ends here; each call appends a new entry, so repeating an arg adds a
 * second parameter with the same field id.
 */
private fun VsmMessagesProto.Device_command.Builder.addParam(
    arg: CommandArgKey,
    value: VsmMessagesProto.Field_value
) = addParameters(
    VsmMessagesProto.Parameter_field.newBuilder()
        .setFieldId(arg.id)
        .setValue(value))
