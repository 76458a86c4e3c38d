/*
 * Four emergency action choices as plain constants: RTH, LAND, WAIT, CONTINUE.
 */
package com.dalrevo.android.model.mission.attributes;

public enum EmergencyActionType {
    RTH,
    LAND,
    WAIT,
    CONTINUE
}
