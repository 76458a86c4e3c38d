/*
 * Abstracts aircraft beacons: setup with an aircraft, a support check, and suspending calls to
 * read and switch beacon state.
 */
package com.dalrevo.android.vsm.abstraction.accessory

import dji.sdk.products.Aircraft

interface BeaconController {
    fun init(aircraft: Aircraft)
    fun areBeaconsSupported(): Boolean
    suspend fun areBeaconsSwitchOn(): Boolean
    suspend fun switchBeaconsOn(beaconsOn: Boolean)
}
