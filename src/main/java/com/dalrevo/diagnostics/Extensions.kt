/*
 * Formats a Vsm_message's id for log output, writing "<null>" when the message has no id set.
 */
package com.dalrevo.diagnostics

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

val VsmMessagesProto.Vsm_message.messageIdFormattedForLog: String get() {
    val messageIdNullable = if (hasMessageId()) messageId else null
     return messageIdNullable?.toString() ?: "<null>"
}
