/*
 * Inflates one beacon toggle and keeps its visibility and on/off state in step with the service's
 * beacon controller. It re-reads that state when the view is created, on resume and when the
 * service or drone connection changes. A user toggle goes through switchBeacons, which runs the
 * controller call in a coroutine tied to the view lifecycle and reports the outcome to the button
 * through a CompletableFuture.
 */
package com.dalrevo.android.vsm.dji.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.dalrevo.android.shared.ui.ImageToggleButton
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment
import java8.util.concurrent.CompletableFuture
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Actions of the aircraft's accessories: the beacon switch, shown only when the connected
 * aircraft has beacons.
 */
class AccessoryActionsFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {

    /**
     * Null until onViewCreated; updateBeaconButton returns early while it is null, so lifecycle
     * callbacks that arrive earlier do nothing.
     */
    private var beaconButton: ImageToggleButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_accessory_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        beaconButton = view.findViewById<ImageToggleButton>(R.id.beacon_toggle_button).apply {
            // The new state goes to switchBeacons, whose future tells the button whether the
            // switch held.
            setOnStateChangingListener { _, beaconsOn -> switchBeacons(beaconsOn) }
        }
        updateBeaconButton()
    }

    override fun onResume() {
        super.onResume()
        updateBeaconButton()
    }

    override fun onServiceConnectionChanged() {
        super.onServiceConnectionChanged()
        updateBeaconButton()
    }

    override fun onDroneConnectionChanged() {
        updateBeaconButton()
    }

    /**
     * The future answers whether the switch went through; a false or failed answer turns the
     * button back.
     */
    private fun switchBeacons(beaconsOn: Boolean): CompletableFuture<Boolean> {
        val result = CompletableFuture<Boolean>()
        val controller = appMainService?.beaconController
        // With no service or controller, the future completes false at once, so the toggle reverts
        // without launching any work.
        if (controller == null) {
            result.complete(false)
            return result
        }
        // The coroutine runs in the view lifecycle scope. Any exception from the controller is
        // logged and completes the future false instead of escaping the coroutine.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                controller.switchBeaconsOn(beaconsOn)
                result.complete(true)
            } catch (e: Exception) {
                Timber.w(e, "Beacons not switched")
                result.complete(false)
            }
        }
        return result
    }

    private fun updateBeaconButton() {
        val button = beaconButton ?: return
        val controller = appMainService?.beaconController
        // The button is hidden when the service or controller is missing and when the connected
        // aircraft lacks beacons; the state read is skipped in both cases.
        if (controller == null || !controller.areBeaconsSupported()) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        // The switch state is read in a coroutine and pushed into the button. A failed read is
        // only logged and leaves the button as it was.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                button.isButtonOn = controller.areBeaconsSwitchOn()
            } catch (e: Exception) {
                Timber.w(e, "Beacon state not read")
            }
        }
    }
}
