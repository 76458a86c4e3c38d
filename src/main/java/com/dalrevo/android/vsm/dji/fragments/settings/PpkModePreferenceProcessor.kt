/*
 * Keeps a PPK-mode checkbox preference in step with the app main service's RTK controller and
 * sends user toggles to it. Construction hooks the checkbox change listener and the service
 * connection listener, then hides the box or queries the controller at once. updatePrefAsync
 * checks availability and chains into updatePrefValueAsync, which reads the mode and shows the
 * box. Every visibility or check write goes through the dispatcher's UI thread, and dispose
 * detaches both listeners.
 */
package com.dalrevo.android.vsm.dji.fragments.settings

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener

import com.dalrevo.android.shared.fragments.AppMainServiceProvider
import com.dalrevo.android.shared.fragments.UIThreadDispatcher
import com.dalrevo.android.shared.ui.notification.NotificationDesc
import com.dalrevo.android.shared.ui.notification.NotificationManager
import com.dalrevo.android.shared.ui.notification.NotificationType
import com.dalrevo.android.vsm.dji.drone.controller.RTKController
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService

import java.util.UUID

import java8.util.concurrent.CompletableFuture
import java8.util.concurrent.CompletionException

import timber.log.Timber

class PpkModePreferenceProcessor<T : DjiVsmAppMainService>(
    private val serviceProvider: AppMainServiceProvider<T>,
    private val isPpkEnabledPref: CheckBoxPreference,
    private val dispatcher: UIThreadDispatcher
) {
    /**
     * On connect, the availability listener is registered on the new controller and the box
     * refreshed; disconnect undoes nothing, so removal is left to dispose.
     */
    private val appMainServiceConnectionListener: AppMainServiceProvider.ServiceConnectionListener<T> = object :
        AppMainServiceProvider.ServiceConnectionListener<T> {
        override fun onServiceConnected(service: T) {
            val rtk = service.rtkController
            rtk.addPpkAvailabilityListener(onPpkAvailabilityChanged)
            updatePrefAsync(rtk)
        }

        override fun onServiceDisconnected() {
            // Do nothing
        }
    }
    /**
     * When PPK becomes available, only the mode is read again, not availability; with no service
     * at that moment nothing happens.
     */
    private val onPpkAvailabilityChanged: RTKController.PpkAvailabilityListener =
        object : RTKController.PpkAvailabilityListener {
            override fun onChange(isPpkAvailable: Boolean) {
                if (!isPpkAvailable) {
                    dispatcher.runOnUiThread { isPpkEnabledPref.isVisible = false }
                } else {
                    val appMainService = serviceProvider.appMainService
                    appMainService?.let { updatePrefValueAsync(it.rtkController) }
                }
            }
        }
    /**
     * Returns true at once while the switch runs asynchronously, so the checkbox keeps the new
     * value even if the switch later fails; a failure only logs and posts an error notification.
     */
    private val onPpkEnabledPreferenceChanged: OnPreferenceChangeListener = OnPreferenceChangeListener { preference: Preference?, newValue: Any ->
        val appMainService = serviceProvider.appMainService
        CompletableFuture.supplyAsync {
            (appMainService
                ?: throw IllegalStateException("The main app service is unavailable."))
                .rtkController
        }.thenCompose { rtk: RTKController ->
            rtk.setPpkModeEnabledAsync(newValue as Boolean)
        }.exceptionally { e: Throwable ->
            Timber.e(e, "Error occurred during changing PPK mode.")
            // Failures inside supplyAsync or thenCompose arrive wrapped in CompletionException, so
            // the inner cause supplies the shown message.
            val cause = if (e is CompletionException) e.cause!! else e
            NotificationManager.getInstance()!!.add(
                UUID.randomUUID().toString(), NotificationDesc.Builder()
                    .withType(NotificationType.ERROR)
                    .withHeader("Failed")
                    .withComment(cause.message)
                    .closeAfter10Seconds()
                    .build()
            )
            throw e
        }
        true
    }

    /**
     * An availability failure hides the box and rethrows, which skips the thenCompose step, so the
     * mode is read only when availability came back true.
     */
    private fun updatePrefAsync(rtk: RTKController): CompletableFuture<Void?> {
        return rtk.isPpkAvailable.thenApply { isPpkAvailable: Boolean ->
            dispatcher.runOnUiThread { isPpkEnabledPref.isVisible = isPpkAvailable }
            isPpkAvailable
        }.exceptionally { e: Throwable ->
            Timber.e(
                e,
                "An error occurred while getting isPpkAvailable value from the RTK controller. PPK preference won't be displayed for the user."
            )
            dispatcher.runOnUiThread { isPpkEnabledPref.isVisible = false }
            throw e
        }.thenCompose { if (it) updatePrefValueAsync(rtk) else CompletableFuture.completedFuture(null) }
    }

    private fun updatePrefValueAsync(rtk: RTKController): CompletableFuture<Void?> {
        return rtk.isPpkModeEnabled.thenAccept { isPpkModeEnabled: Boolean ->
            dispatcher.runOnUiThread {
                isPpkEnabledPref.isChecked = isPpkModeEnabled
                // The box is shown only after isChecked is assigned, so it never appears with an
                // unrefreshed check state.
                if (!isPpkEnabledPref.isVisible) {
                    isPpkEnabledPref.isVisible = true
                }
            }
        }.exceptionally { e: Throwable ->
            Timber.e(e, "PPK mode getting failed.")
            dispatcher.runOnUiThread { isPpkEnabledPref.isVisible = false }
            throw e
        }
    }

    /**
     * The current service, if any, is queried here directly, besides registering for later
     * connections.
     */
    init {
        isPpkEnabledPref.onPreferenceChangeListener = onPpkEnabledPreferenceChanged
        serviceProvider.addListener(appMainServiceConnectionListener)

        val appMainService = serviceProvider.appMainService
        if (appMainService == null) {
            dispatcher.runOnUiThread { isPpkEnabledPref.isVisible = false }
        } else {
            updatePrefAsync(appMainService.rtkController)
        }
    }

    /**
     * The availability listener is removed only from the controller of the service connected now;
     * with no service, only the connection listener is removed.
     */
    fun dispose() {
        serviceProvider.appMainService?.rtkController?.removePpkAvailabilityListener(
            onPpkAvailabilityChanged
        )
        serviceProvider.removeListener(appMainServiceConnectionListener)
    }
}
