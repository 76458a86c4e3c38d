/*
 * Shows and edits the isotherm temperature band of the main camera's thermal lens. onCreateView
 * inflates the views and stores them in controls, and updateUI copies the lens's range, lower and
 * upper values and enabled flag onto them. A subscription to the main-camera-changed event is
 * added when the service connects and on resume, and removed on pause; each of those paths also
 * pushes the current camera into the UI. User actions flow the other way: the switch and the range
 * bar call the lens's async setters, and the four buttons step the bar's bounds by one.
 */
package com.dalrevo.android.vsm.dji.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.SwitchCompat

import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.shared.app.WithNotificationManagerApplication
import com.dalrevo.android.shared.ui.notification.NotificationManager
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.view.RangeSeekBar
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment

import timber.log.Timber

import kotlin.math.roundToInt

class CameraIsothermSettingsFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {

    /**
     * Assigned only at the end of onCreateView, so any code that can run before that must check
     * isInitialized first, as onMainCameraChanged does.
     */
    lateinit var controls: Controls
    /**
     * Last main camera seen. The switch and range listeners read it when an event fires, so writes
     * go to whichever camera is current then; while it is null the safe calls make those writes
     * no-ops.
     */
    private var camera: Camera? = null

    class Controls(
        val isothermHighTempUpBtn: ImageButton,
        val isothermHighTempDownBtn: ImageButton,
        val isothermLowTempDownBtn: ImageButton,
        val isothermLowTempUpBtn: ImageButton,
        val isothermSettingsEnableSwitch: SwitchCompat,
        val tempRangeBar: RangeSeekBar
    )

    /**
     * Stores the camera even before the views exist, so later listener calls target it, but
     * touches the UI only once controls is set. A null camera clears the stored one and disables
     * the controls.
     */
    private fun onMainCameraChanged(camera: Camera?) {
        this.camera = camera
        if (this::controls.isInitialized)
            updateUI(camera)
    }

    override fun onServiceConnectionChanged() {

        appMainService?.let { service ->

            service.cameraService.mainCameraChangedEvent += ::onMainCameraChanged
            val activeCamera = service.cameraService.mainCamera

            // A null main camera here leaves the previous camera and UI untouched, unlike the
            // event path, which clears them.
            if (activeCamera != null) {
                camera = activeCamera
                updateUI(activeCamera)
            }
        }
        super.onServiceConnectionChanged()
    }

    /**
     * Unsubscribes so a paused fragment gets no camera updates; onResume subscribes again and
     * refreshes the UI from the current camera.
     */
    override fun onPause() {
        appMainService?.let {
            it.cameraService.mainCameraChangedEvent -= ::onMainCameraChanged
        }
        super.onPause()
    }

    override fun onResume() {
        appMainService?.let {
            it.cameraService.mainCameraChangedEvent += ::onMainCameraChanged
            val activeCamera = it.cameraService.mainCamera
            if (activeCamera != null) {
                camera = activeCamera
                updateUI(activeCamera)
            }
        }
        super.onResume()
    }

    /**
     * Example: a lens range of 10.4..150.6 gives a bar minimum of 10 and a maximum of 151, because
     * roundToInt rounds each end to the nearest integer.
     */
    private fun updateUI(camera: Camera?) {
        val thermalLens = camera?.thermalLens
        val range = thermalLens?.isothermTemperatureRange
        // No range means the lens offers no isotherm, so every control, including the switch, is
        // disabled and nothing else is read.
        if (range == null) {
            setAllButtonsEnabled(false)
            disableSwitch()
            return
        }

        controls.tempRangeBar.maxValue = range.endInclusive.roundToInt()
        controls.tempRangeBar.minValue = range.start.roundToInt()

        val lowerValue = thermalLens?.thermalIsothermLowerValue
        val upperValue = thermalLens?.thermalIsothermUpperValue
        // The bar is reset only when both bounds are known. setAllButtonsEnabled below later sets
        // the bar's enabled state again from the isotherm flag.
        if (lowerValue != null && upperValue != null) {
            controls.tempRangeBar.resetRange(lowerValue, upperValue)
        } else {
            controls.tempRangeBar.isEnabled = false
        }
        // A missing flag counts as off. The switch is re-enabled if needed and checked to match
        // the flag.
        val enabled = thermalLens?.thermalIsothermEnabled ?: false
        setAllButtonsEnabled(enabled)
        setSwitchChecked(enabled)
    }

    private fun getNotificationManager(): NotificationManager? {
        return context
            ?.applicationContext
            ?.run { this as? WithNotificationManagerApplication }
            ?.notificationManager
    }

    /**
     * Posted to the UI thread because callers include camera events and future completions, such
     * as the thenRun callback in the switch listener.
     */
    fun setAllButtonsEnabled(enabled: Boolean) {
        runOnUiThread {
            controls.isothermHighTempUpBtn.isEnabled = enabled
            controls.isothermHighTempDownBtn.isEnabled = enabled
            controls.isothermLowTempDownBtn.isEnabled = enabled
            controls.isothermLowTempUpBtn.isEnabled = enabled
            controls.tempRangeBar.isEnabled = enabled
        }
    }

    private fun disableSwitch() {
        runOnUiThread {
            controls.isothermSettingsEnableSwitch.isEnabled = false
        }
    }

    private fun setSwitchChecked(enabled: Boolean) {
        runOnUiThread {
            // Re-enable the switch if it was disabled while no isotherm range was available
            if (!controls.isothermSettingsEnableSwitch.isEnabled) {
                controls.isothermSettingsEnableSwitch.isEnabled = true
            }
            controls.isothermSettingsEnableSwitch.isChecked = enabled
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v =
            inflater.inflate(R.layout.fragment_camera_isotherm_selector, container, false)
        val highTempUp = v.findViewById<ImageButton>(R.id.IsothermHighTempUpBtn).apply {
            // Each button moves one bound of the bar by 1, and only after the bar has been
            // initialized.
            setOnClickListener {
                controls.tempRangeBar.also { rangeSeekBar ->
                    if (rangeSeekBar.isInitialized)
                        rangeSeekBar.upperValue = rangeSeekBar.upperValue + 1
                }
            }
        }

        val highTempDown = v.findViewById<ImageButton>(R.id.IsothermHighTempDownBtn).apply {
            setOnClickListener {
                controls.tempRangeBar.also { rangeSeekBar ->
                    if (rangeSeekBar.isInitialized) {
                        rangeSeekBar.upperValue = rangeSeekBar.upperValue - 1
                    }
                }
            }
        }

        val lowTempDown = v.findViewById<ImageButton>(R.id.IsothermLowTempDownBtn).apply {
            setOnClickListener {
                controls.tempRangeBar.also { rangeSeekBar ->
                    if (rangeSeekBar.isInitialized)
                        rangeSeekBar.lowerValue = rangeSeekBar.lowerValue - 1
                }
            }
        }

        val lowTempUp = v.findViewById<ImageButton>(R.id.IsothermLowTempUpBtn).apply {
            setOnClickListener {
                controls.tempRangeBar.also { rangeSeekBar ->
                    if (rangeSeekBar.isInitialized)
                        rangeSeekBar.lowerValue = rangeSeekBar.lowerValue + 1
                }
            }
        }

        val enableSwitch = v.findViewById<SwitchCompat>(R.id.enableIsothermSwitch).apply {
            // The isPressed check lets only user toggles reach the lens, so setSwitchChecked
            // called from updateUI does not echo back. On success the other controls follow the
            // new state. On failure the error is logged and the controls are disabled, while the
            // switch stays in its toggled position.
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    camera?.thermalLens?.setThermalIsothermEnabledAsync(isChecked)
                        ?.thenRun {
                            setAllButtonsEnabled(isChecked)
                        }
                        ?.exceptionally { exc ->
                            Timber.e(exc)
                            setAllButtonsEnabled(false)
                            null
                        }
                }
            }
        }

        val rangeSeekBar = v.findViewById<RangeSeekBar>(R.id.temperature_range_bar).apply {
            setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {

                // Each bound is written only when it changed, so moving one thumb sends one
                // request. Failures are only logged, and the bar is not reverted.
                override fun onRangeChanged(
                    oldLower: Int,
                    oldUpper: Int,
                    newLower: Int,
                    newUpper: Int
                ) {
                    if (oldLower != newLower) {
                        camera?.thermalLens?.setThermalIsothermLowerValueAsync(newLower)
                            ?.exceptionally { e ->
                                Timber.e(e)
                                null
                            }
                    }
                    if (oldUpper != newUpper) {
                        camera?.thermalLens?.setThermalIsothermUpperValueAsync(newUpper)
                            ?.exceptionally { e ->
                                Timber.e(e)
                                null
                            }
                    }
                }
            })
        }

        // Built last, after every view has been found. The click and change handlers above read
        // controls only when they run, which is after this assignment.
        controls = Controls(
            highTempUp,
            highTempDown,
            lowTempDown,
            lowTempUp,
            enableSwitch,
            rangeSeekBar
        )

        return v
    }
}
