/*
 * Recording on and off states, each paired with its own command string.
 */
package com.dalrevo.android.model.mission

enum class RecordingState(val command: String) {
    ON("RS_ON"),
    OFF("RS_OFF")
}
