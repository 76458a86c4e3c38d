/*
 * Connects the flight controller's onboard data channel to the onboard protocol in both
 * directions. Outgoing messages are serialized with toByteArray and handed to the flight
 * controller, and each incoming block is parsed into an OnboardMessage and given to every
 * registered handler. A flight controller is attached by the setUpKeyListeners overload that takes
 * one and detached by tearDownKeyListeners. Until one is attached, state reports NotConnected and
 * sendMessage throws IllegalStateException. The reference is volatile and the handler set is
 * copy-on-write, so the data callback and sending coroutines read them without a lock.
 */
package com.dalrevo.android.vsm.dji.gpr.implementation

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.android.vsm.dji.DJIErrorException
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender
import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

import dji.sdk.flightcontroller.FlightController

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeoutException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

/**
 * Carries onboard frames over the flight controller's onboard device data channel, both ways.
 */
class DjiOnboardMessageSender(
    broadcastManager: LocalBroadcastManager,
    vehicleModelContainer: VehicleModelContainer,
    override val packageMaxSizeBytes: Int
) : GenericUpdateCallback(broadcastManager, vehicleModelContainer), OnboardMessageSender, OnboardMessageReceiver {

    /**
     * Volatile so that state and sendMessage see the latest attach or detach, whichever thread
     * they run on.
     */
    @Volatile
    private var flightController: FlightController? = null
    /**
     * onDataReceived iterates a snapshot of this copy-on-write set, so adding or removing a
     * handler during dispatch doesn't disturb the loop, and adding the same handler twice keeps
     * one entry.
     */
    private val handlers = CopyOnWriteArraySet<OnboardMessageHandler>()

    override val state: OnboardMessageSender.State
        get() {
            // Read once into a local so the null check and the availability query use the same
            // instance, even if tearDownKeyListeners runs in between.
            val fc = flightController
            // Attached but with no onboard device available still gives NotConnected.
            return if (fc != null && fc.isOnboardSDKDeviceAvailable) OnboardMessageSender.State.ReadyToTransfer else OnboardMessageSender.State.NotConnected
        }

    /**
     * The channel needs the flight controller; see [setUpKeyListeners] with it.
     */
    override fun setUpKeyListeners() {
    }

    fun setUpKeyListeners(flightController: FlightController) {
        // Clears the callback on any previously attached flight controller first, so switching to
        // a new one leaves no old callback feeding onDataReceived.
        tearDownKeyListeners()
        flightController.setOnboardSDKDeviceDataCallback { data -> onDataReceived(data) }
        // Stored only after the callback is set, so state can't turn ready before incoming data is
        // routed.
        this.flightController = flightController
    }

    override fun tearDownKeyListeners() {
        flightController?.setOnboardSDKDeviceDataCallback(null)
        flightController = null
    }

    /**
     * Throws TimeoutException when the flight controller doesn't confirm the send in time, and
     * DJIErrorException when it reports an error.
     */
    override suspend fun sendMessage(message: OnboardMessage) {
        // Captured once, so a concurrent teardown can't null the controller between this check and
        // the send.
        val fc = flightController ?: throw IllegalStateException("The aircraft isn't connected.")
        val data = message.toByteArray()
        // On expiry withTimeoutOrNull returns null, which the elvis below turns into
        // TimeoutException. On success the block yields Unit, which isn't null. A
        // DJIErrorException from the callback passes out unchanged.
        withTimeoutOrNull(SEND_TIMEOUT_MS) {
            suspendCancellableCoroutine<Unit> { continuation ->
                fc.sendDataToOnboardSDKDevice(data) { error ->
                    if (error == null) {
                        continuation.resume(Unit)
                    } else {
                        continuation.resumeWithException(DJIErrorException(error))
                    }
                }
            }
        } ?: throw TimeoutException("Message #${message.diagnosticId} isn't confirmed in $SEND_TIMEOUT_MS ms.")
    }

    override fun addHandler(h: OnboardMessageHandler) {
        handlers.add(h)
    }

    override fun removeHandler(h: OnboardMessageHandler) {
        handlers.remove(h)
    }

    /**
     * Runs from the flight controller's data callback. Every frame is dispatched, including
     * invalid ones whose isValid is false, so each handler must check it. A handler that throws is
     * logged, and the remaining handlers still run.
     */
    private fun onDataReceived(data: ByteArray) {
        val message = OnboardMessage.parseMessage(data)
        for (h in handlers) {
            try {
                h.handle(message)
            } catch (e: Exception) {
                Timber.e(e, "Onboard message #%s handling failed.", message.diagnosticId)
            }
        }
    }

    companion object {
        /**
         * Two seconds for the flight controller to confirm a send before sendMessage throws
         * TimeoutException.
         */
        private const val SEND_TIMEOUT_MS = 2000L
    }
}
