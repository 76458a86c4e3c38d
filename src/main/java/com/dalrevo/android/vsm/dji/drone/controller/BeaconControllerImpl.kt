/*
 * Answers beacon queries and commands for the aircraft given to init, wrapping the SDK's
 * callback-style beacon calls as suspend functions. The beacon is read from the aircraft's
 * accessory aggregation on every access, so it is null before init and when no beacon is present.
 * Each suspend function throws IllegalStateException without calling the SDK when there is no
 * beacon. Otherwise it suspends until the SDK callback resumes it with the result, or with the
 * DJIError turned into an exception by asException.
 */
package com.dalrevo.android.vsm.dji.drone.controller

import com.dalrevo.android.vsm.abstraction.accessory.BeaconController
import com.dalrevo.android.vsm.dji.facade.asException

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.accessory.beacon.Beacon
import dji.sdk.products.Aircraft

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The beacon (anti-collision light) mounted on the aircraft through its accessory port.
 */
class BeaconControllerImpl : BeaconController {
    private var aircraft: Aircraft? = null

    override fun init(aircraft: Aircraft) {
        this.aircraft = aircraft
    }

    private val beacon: Beacon?
        get() = aircraft?.accessoryAggregation?.beacon

    override fun areBeaconsSupported(): Boolean = beacon != null

    override suspend fun areBeaconsSwitchOn(): Boolean {
        val beacon = beacon ?: throw IllegalStateException("The aircraft has no beacon.")
        return suspendCoroutine { continuation ->
            beacon.getEnabled(object : CommonCallbacks.CompletionCallbackWith<Boolean> {
                override fun onSuccess(enabled: Boolean) {
                    continuation.resume(enabled)
                }

                override fun onFailure(error: DJIError) {
                    continuation.resumeWithException(asException(error))
                }
            })
        }
    }

    override suspend fun switchBeaconsOn(beaconsOn: Boolean) {
        val beacon = beacon ?: throw IllegalStateException("The aircraft has no beacon.")
        // A null error is the success case, and the coroutine resumes with Unit.
        suspendCoroutine { continuation ->
            beacon.setEnabled(beaconsOn) { error ->
                if (error == null) {
                    continuation.resume(Unit)
                } else {
                    continuation.resumeWithException(asException(error))
                }
            }
        }
    }
}
