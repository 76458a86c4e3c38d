/*
 * Renders a vehicle mission as JSON or plain text; subclasses supply both renderings, and plain
 * toString yields the plain-text one.
 */
package com.dalrevo.android.vsm.abstraction.mission

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalrevo.android.domain.VehicleMission

abstract class VehicleMissionBase : VehicleMission {

    final override fun toString(format: VehicleMission.TextFormat): String = when (format) {
        VehicleMission.TextFormat.Json -> toJson()
        VehicleMission.TextFormat.PlainText -> toPlainText()
    }

    private fun toJson(): String {
        // Builds a fresh Gson on each call that keeps null fields and indents its output.
        val gson = GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create()

        return toJson(gson)
    }

    override fun toString() = toString(VehicleMission.TextFormat.PlainText)

    protected abstract fun toJson(gson: Gson): String

    protected abstract fun toPlainText(): String

}
