/*
 * Implements RTKController without any hardware. Most listener add/remove calls and actions do
 * nothing, and most queries return fixed answers. Only three things keep state: RTK enabled, PPK
 * mode and the source type. The asynchronous methods return a CompletableFuture right away and
 * complete it from a coroutine on GlobalScope after a short delay. The PPK listener set is the
 * only listener registration that is stored.
 */
package com.dalrevo.android.vsm.dji.diagnostics

import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus
import com.dalrevo.android.vsm.dji.drone.controller.RTKController
import com.dalrevo.android.vsm.dji.drone.model.NetworkServiceSettings
import com.dalrevo.android.vsm.dji.service.BaseStationInfo
import com.dalrevo.android.vsm.dji.utils.prefs.RtkSourceType

import java8.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RTKControllerFake : RTKController {

    /**
     * Changed only by the enableRtk coroutine, 500 ms after the call, and read by isRtkEnabled.
     */
    private var _isRtkEnabled = false
    /**
     * Written by setPpkModeEnabledAsync and read by isPpkModeEnabled, each time after its own 500
     * ms delay.
     */
    private var _isPpkModeEnabled = false
    /**
     * Starts as NONE, which getAvailableSourceTypes never lists.
     */
    private var _rtkSourceType: RtkSourceType = RtkSourceType.NONE
    /**
     * Nothing in this class cancels the coroutines launched on this scope, so every returned
     * future completes whether or not the caller still waits on it.
     */
    private val scope: CoroutineScope = GlobalScope

    override fun InitRTK() {
        //nothing
    }

    override fun DisposeRTK() {
        //nothing
    }

    override fun addRtkStatusListener(listener: RTKController.RtkStatusListener?) {
        //nothing
    }

    override fun removeRtkStatusListener(listener: RTKController.RtkStatusListener?) {
        //nothing
    }

    override fun addSearchingStateListener(listener: RTKController.SearchingStateListener?) {
        //nothing
    }

    override fun removeSearchingStateListener(listener: RTKController.SearchingStateListener?) {
        //nothing
    }

    override fun isSearchingForBaseStations(): Boolean {
        return false
    }

    override fun addBaseStationSearchAvailableListener(listener: RTKController.BaseStationSearchAvailableListener?) {
        //nothing
    }

    override fun removeBaseStationSearchAvailableListener(listener: RTKController.BaseStationSearchAvailableListener?) {
        //nothing
    }

    override fun isBaseStationSearchAvailable(): Boolean {
        return false
    }

    override fun startSearchingForBaseStations() {
        //nothing
    }

    override fun isNetworkServiceConnected(): Boolean {
        return false
    }

    override fun setCustomNetworkServiceSettings(settings: NetworkServiceSettings?) {
        //nothing
    }

    override fun addRtkEnableListener(listener: RTKController.RtkEnableListener?) {
        //nothing
    }

    override fun removeRtkEnableListener(listener: RTKController.RtkEnableListener?) {
        //nothing
    }

    /**
     * The flag changes just before the future completes. Code that runs after completion sees the
     * new value, while isRtkEnabled still returns the old value during the 500 ms wait. No
     * listener is notified, and getStatus is not affected.
     */
    override fun enableRtk(enabled: Boolean): CompletableFuture<Void> {
        val future: CompletableFuture<Void> = CompletableFuture<Void>()
        scope.launch {
            delay(500)
            _isRtkEnabled = enabled
            future.complete(null)
        }
        return future
    }

    override fun addAvailableSourceTypeListener(listener: RTKController.AvailableSourceTypesListener?) {
        //nothing
    }

    override fun removeAvailableSourceTypeListener(listener: RTKController.AvailableSourceTypesListener?) {
        //nothing
    }

    /**
     * Returns a new array on each call with the same two entries, whatever the current source type
     * is.
     */
    override fun getAvailableSourceTypes(): Array<RtkSourceType> {
        return arrayOf(
            RtkSourceType.BASE_STATION,
            RtkSourceType.CUSTOM_NETWORK_SERVICE)
    }

    override fun isRtkEnabled(): Boolean {
        return _isRtkEnabled
    }

    /**
     * Stays NOT_CONNECTED even after enableRtk(true) has completed.
     */
    override fun getStatus(): RtkConnectionStatus {
        return RtkConnectionStatus.NOT_CONNECTED
    }

    override fun getRtkSourceType(): RtkSourceType {
        return _rtkSourceType
    }

    /**
     * A null argument fails the !! check with a NullPointerException, and the previous source type
     * is kept.
     */
    override fun setRtkSourceType(type: RtkSourceType?) {
        _rtkSourceType = type!!
    }

    override fun addRtkSourceListeners(listener: RTKController.RtkSourceListener?) {
        //nothing
    }

    override fun removeRtkSourceListeners(listener: RTKController.RtkSourceListener?) {
        //nothing
    }

    override fun addRtkAvailabilityListener(listener: RTKController.RtkAvailabilityListener?) {
        //nothing
    }

    override fun removeRtkAvailabilityListener(listener: RTKController.RtkAvailabilityListener?) {
        //nothing
    }

    /**
     * Reports RTK as available, although getStatus never reports a connection.
     */
    override fun isRtkAvailable(): Boolean {
        return true
    }

    override fun isPairingAvailable(): Boolean {
        return false
    }

    override fun startBaseStationPairing(pairingStatusCallback: RTKController.BaseStationPairingStatusCallback?) {
        //nothing
    }

    override fun stopBaseStationPairing() {
        //nothing
    }

    override fun isBaseStationConnected(): Boolean {
        return false
    }

    override fun addConnectedBaseStationInfoListener(listener: RTKController.ConnectedBaseStationInfoListener?) {
        //nothing
    }

    override fun removeConnectedBaseStationInfoListener(listener: RTKController.ConnectedBaseStationInfoListener?) {
        //nothing
    }

    /**
     * With a Nothing? return type, null is the only possible result.
     */
    override fun getConnectedBaseStationInfo(): Nothing? {
        return null
    }

    override fun addConnectionErrorDescListener(listener: RTKController.ConnectionErrorDescListener?) {
        //nothing
    }

    override fun removeConnectionErrorDescListener(listener: RTKController.ConnectionErrorDescListener?) {
        //nothing
    }

    /**
     * Like getConnectedBaseStationInfo, this can only return null.
     */
    override fun getConnectionErrorDescription(): Nothing? {
        return null
    }

    override fun addBaseStationListListener(listener: RTKController.BaseStationListListener?) {
        //nothing
    }

    override fun removeBaseStationListListener(listener: RTKController.BaseStationListListener?) {
        //nothing
    }

    override fun getDetectedBaseStations(): Array<BaseStationInfo> {
        return emptyArray()
    }

    override fun connectToD2RtkBaseStation(baseStationId: Long) {
        //nothing
    }

    /**
     * The flag is read when the coroutine wakes, not at call time. For example, call this at 0 ms
     * and setPpkModeEnabledAsync(true) at 100 ms. The read happens at 500 ms and the write at 600
     * ms, so the future yields false.
     */
    override fun isPpkModeEnabled(): CompletableFuture<Boolean> {
        val future: CompletableFuture<Boolean> = CompletableFuture<Boolean>()
        scope.launch {
            delay(500)
            future.complete(_isPpkModeEnabled)
        }
        return future
    }

    /**
     * The write happens 500 ms after the call. An isPpkModeEnabled started earlier can therefore
     * complete with the old value.
     */
    override fun setPpkModeEnabledAsync(value: Boolean): CompletableFuture<Void> {
        val future: CompletableFuture<Void> = CompletableFuture<Void>()
        scope.launch {
            delay(500)
            _isPpkModeEnabled = value
            future.complete(null)
        }
        return future
    }

    /**
     * Completes with true after 100 ms, sooner than the 500 ms PPK mode calls.
     */
    override fun isPpkAvailable(): CompletableFuture<Boolean> {
        val future: CompletableFuture<Boolean> = CompletableFuture<Boolean>()
        scope.launch {
            delay(100)
            future.complete(true)
        }
        return future
    }

    /**
     * Being a set, it ignores a listener that is added twice. Removing a listener that was never
     * added leaves it unchanged.
     */
    private val ppkAvailabilityListeners: MutableSet<RTKController.PpkAvailabilityListener> = mutableSetOf<RTKController.PpkAvailabilityListener>()
    override fun addPpkAvailabilityListener(l: RTKController.PpkAvailabilityListener) {
        ppkAvailabilityListeners.add(l)
    }

    override fun removePpkAvailabilityListener(l: RTKController.PpkAvailabilityListener) {
        ppkAvailabilityListeners.remove(l)
    }
}
