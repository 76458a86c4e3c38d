/*
 * Two short command identifiers, named for mission upload and mission clear.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

object SkyhubCommandIds {
    const val MISSION_UPLOAD_COMMAND_ID: Short = 0xC0.toShort()
    const val MISSION_CLEAR_COMMAND_ID: Short = 0xC1.toShort()
}
