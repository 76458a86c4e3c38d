/*
 * Body kind exposing the telemetry fields decoded from the payload.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

interface ITelemetryMessage: ISkyhubMessageBody {
    val fields: List<SkyhubTelemetryField>
}
