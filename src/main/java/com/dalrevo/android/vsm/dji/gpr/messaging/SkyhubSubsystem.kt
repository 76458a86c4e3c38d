/*
 * Ties each subsystem to its one-byte wire id; byId throws NoSuchElementException when no entry
 * matches.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging

enum class SkyhubSubsystem(val id: Byte) {
    Gpr(0),
    Magnetometer(1),
    GasAnalyser(2),
    FlightController(-128);

    companion object {
        fun byId(id: Byte): SkyhubSubsystem {
            return SkyhubSubsystem.values().first { sb -> sb.id == id }
        }
    }
}
