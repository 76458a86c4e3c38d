/*
 * The three connection states for Rtk, which starts at NOT_CONNECTED.
 */
package com.dalrevo.android.model.vehicle.variables;

public enum RtkConnectionStatus {
    NOT_CONNECTED, CONNECTED_NOT_IN_USE, CONNECTED
}
