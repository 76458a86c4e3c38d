/*
 * Base for telemetry values, each held as a nullable Int or a nullable Boolean and carrying a
 * name.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

sealed class SkyhubTelemetryField {
    fun <T> getValue(nullConvertor: () -> T, boolConverter:(Boolean) -> T?, intConverter:(Int) -> T?): T {
        return when (this) {
            is SkyhubBoolTelemetryField -> {
                // A null value, or a converter that returns null, falls back to nullConvertor.
                this.value?.let { v -> boolConverter(v) } ?: nullConvertor()
            }
            is SkyhubIntTelemetryField -> {
                this.value?.let { v -> intConverter(v) } ?: nullConvertor()
            }
        }
    }

    abstract val name: String;
    abstract class SkyhubIntTelemetryField(val value: Int?) : SkyhubTelemetryField()
    abstract class SkyhubBoolTelemetryField(val value: Boolean?) : SkyhubTelemetryField()
}
