/*
 * Defines the two concrete telemetry fields the telemetry body builds while decoding; each holds a
 * nullable value and reports a fixed string through name.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

object TelemetryFields {
    class IsMissionExecutionAvailable(value: Boolean?) : SkyhubTelemetryField.SkyhubBoolTelemetryField(value) {
        override val name = FIELD_NAME

        companion object {
            const val FIELD_NAME = "mission_execution_available"
        }
    }

    class TargetWaypointIndex(value: Int?) : SkyhubTelemetryField.SkyhubIntTelemetryField(value) {
        override val name = FIELD_NAME

        companion object {
            const val FIELD_NAME = "target_waypoint_index"
        }
    }

}
