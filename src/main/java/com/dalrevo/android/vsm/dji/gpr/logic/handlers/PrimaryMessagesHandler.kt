/*
 * Callback contract for received onboard messages, with payload messages and pongs each routed to
 * their own method.
 */
package com.dalrevo.android.vsm.dji.gpr.logic.handlers

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PongMessage

interface PrimaryMessagesHandler {

    fun handlePayloadMessage(message: PayloadMessage)

    fun handlePong(msg: PongMessage)
}
