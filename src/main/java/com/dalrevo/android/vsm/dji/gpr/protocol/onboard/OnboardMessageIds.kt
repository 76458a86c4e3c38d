/*
 * Two single-byte identifiers for onboard messages: telemetry and pong.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

object OnboardMessageIds {
    const val MSG_TELEMETRY = 2.toByte()
    const val MSG_PONG = 4.toByte()
}
