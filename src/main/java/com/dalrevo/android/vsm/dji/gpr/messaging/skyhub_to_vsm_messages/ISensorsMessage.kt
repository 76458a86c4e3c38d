/*
 * Body kind exposing raw sensor bytes, which may be null.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

interface ISensorsMessage: ISkyhubMessageBody {
    val dataFragment: ByteArray?
}
