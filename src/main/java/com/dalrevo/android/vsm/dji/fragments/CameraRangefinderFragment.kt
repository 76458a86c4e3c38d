/*
 * Shows the main camera's rangefinder readings (distance, target altitude, latitude and longitude)
 * and places a target marker over a fullscreen camera view. setupListeners binds to the service's
 * camera service and its main-camera-changed event, and handleNewCamera moves the rangefinder
 * subscriptions to whichever camera is current. The data and target-point handlers apply their
 * view updates through runOnUiThread. The marker position is kept as fractions of the camera view
 * size, so drawTargetPoint can place it again when the panel is switched on or the fragment
 * resumes. A copy button puts the last stored reading on the clipboard.
 */
package com.dalrevo.android.vsm.dji.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.domain.rangefinder.RangefinderData
import com.dalrevo.android.domain.rangefinder.RangefinderError
import com.dalrevo.android.domain.rangefinder.TargetPointChangedEventArgs
import com.dalrevo.android.shared.app.SafeToasts
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.dji.fragments.camera.DjiFullscreenCameraFragment
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment
import com.dalrevo.common.events.CompositeEventSubscription

class CameraRangefinderFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {
    private var cameraService: CameraService? = null
    private var copyBtn: View? = null
    private var infoContainer: ConstraintLayout? = null
    private var finderContainer: LinearLayout? = null
    private var rangefinderDistance: TextView? = null
    private var rangefinderAsl: TextView? = null
    private var rangefinderLocation: TextView? = null
    private var targetPointView: ImageView? = null
    /**
     * Fractions of the camera view's width and height. 0.5 centres the marker until the first
     * target-point event arrives.
     */
    private var lastTargetPointX: Float = 0.5f
    private var lastTargetPointY: Float = 0.5f
    /**
     * Shows the info panel and the marker while true. Only toggleEnabled flips it.
     */
    private var isEnabled: Boolean = false
    /**
     * Read by the copy button. Successful readings set it, and so do the NO_SIGNAL, TOO_FAR and
     * TOO_CLOSE errors, so a copy after an error copies that error reading's values.
     */
    private var lastRangefinderData: RangefinderData? = null

    var fullscreenCameraFragment: DjiFullscreenCameraFragment? = null
    private var fullscreenCameraViewContainer: RelativeLayout? = null

    private val rangefinderSubscriptions: CompositeEventSubscription = CompositeEventSubscription()

    private fun rangefinderOnNewData(info: RangefinderData) {
        activity?.runOnUiThread(Runnable {
            // On a successful reading, distance and altitude are shown in the user's length unit
            // and coordinates to six decimals. A missing location prints 0.0.
            if (info.error == null) {
                lastRangefinderData = info
                val loc = info.targetLocation
                setTextsForAltAndDistance(info)
                rangefinderLocation?.text = String.format(
                    "%.6f° %.6f°",
                    loc?.latitude ?: 0.0, loc?.longitude ?: 0.0
                )
                return@Runnable
            }
            // Any other error leaves both the shown texts and lastRangefinderData as they were.
            when (info.error) {
                // With no signal, distance and altitude are still shown, defaulting to 0 when
                // null, but the coordinates are hidden.
                RangefinderError.CAMERA_RANGEFINDER_NO_SIGNAL -> {
                    lastRangefinderData = info
                    setTextsForAltAndDistance(info)
                    rangefinderLocation?.text = "N/A N/A"
                }
                RangefinderError.CAMERA_RANGEFINDER_TOO_FAR, RangefinderError.CAMERA_RANGEFINDER_TOO_CLOSE -> {
                    lastRangefinderData = info
                    rangefinderDistance?.text = "N/A"
                    rangefinderAsl?.text =  "N/A"
                    rangefinderLocation?.text = "N/A N/A"
                }
                else -> {}
            }
        })
    }

    /**
     * Converts metres through lengthUnitProvider and rounds to two decimals, followed by
     * defLetter. A null distance or altitude is shown as the conversion of 0.0.
     */
    private fun setTextsForAltAndDistance(info: RangefinderData)  {
        rangefinderDistance?.let { tv ->
            tv.text = String.format(
                "%.2f %s",
                lengthUnitProvider.getFromMeters(info.distanceToTarget ?: 0.0), lengthUnitProvider.defLetter
            )
        }

        rangefinderAsl?.let { tv ->
            tv.text = String.format(
                "%.2f %s",
                lengthUnitProvider.getFromMeters(info.targetLocation?.altitude ?: 0.0), lengthUnitProvider.defLetter
            )
        }
    }

    private fun onNewTargetPoint(args: TargetPointChangedEventArgs) {
        // Ignores events from any lens other than the active one, so the marker follows only the
        // picture on screen.
        if (cameraService?.mainCamera?.activeLens != args.pictureSource) return
        lastTargetPointX = args.locationOnPicture.x
        lastTargetPointY = args.locationOnPicture.y
        // Stores the position even while disabled, so drawTargetPoint can use it later.
        if (!isEnabled) return
        activity?.runOnUiThread {
            targetPointView?.let { view ->
                if (view.layoutParams == null) return@runOnUiThread

                val marginParams = view.layoutParams as ViewGroup.MarginLayoutParams
                // Centres the marker on the target. For a 1000 px wide container, x = 0.25 and
                // marker width 80, leftMargin = 250 - 40 = 210.
                marginParams.leftMargin =
                    ((fullscreenCameraViewContainer?.width ?: 0) * lastTargetPointX - marginParams.width / 2).toInt()
                marginParams.topMargin =
                    ((fullscreenCameraViewContainer?.height ?: 0) * lastTargetPointY - marginParams.height / 2).toInt()
                targetPointView?.layoutParams = marginParams
            }
        }
    }

    /**
     * Turning it off detaches the marker from the camera view but keeps the ImageView for reuse.
     */
    fun toggleEnabled() {
        isEnabled = !isEnabled
        if (isEnabled) {
            infoContainer?.isVisible = true
            drawTargetPoint()
        } else {
            infoContainer?.isVisible = false
            if (fullscreenCameraFragment != null && targetPointView != null) {
                fullscreenCameraViewContainer?.removeView(targetPointView)
            }
        }
    }

    /**
     * Creates the marker lazily. It returns early if fullscreenCameraFragment or its view is
     * missing, and then the marker stays unattached until the next toggle or onResume. The view's
     * root is assumed to be a RelativeLayout.
     */
    private fun drawTargetPoint() {
        if (targetPointView == null) {
            targetPointView = ImageView(activity)
        }

        if (fullscreenCameraFragment?.view == null) return
        fullscreenCameraViewContainer = (fullscreenCameraFragment!!.view as RelativeLayout)
        targetPointView?.also { view ->
            val size = 80
            val params = RelativeLayout.LayoutParams(size, size)
            // If the container has not been laid out yet, its width is 0 and the margin becomes
            // -40.
            params.leftMargin =
                (fullscreenCameraViewContainer!!.width * lastTargetPointX - params.width / 2).toInt()
            params.topMargin =
                (fullscreenCameraViewContainer!!.height * lastTargetPointY - params.height / 2).toInt()
            view.layoutParams = params
        }

        val homeIcon = R.drawable.ic_target_finder
        targetPointView?.setImageResource(homeIcon)
        // Attach the target marker to the camera view once
        if (fullscreenCameraViewContainer!!.indexOfChild(targetPointView) == -1
            && targetPointView?.parent == null) {
            fullscreenCameraViewContainer?.addView(targetPointView)
        }
    }

    /**
     * This is not the lifecycle callback. onCreateView calls it after the views are bound, to wire
     * the copy button. Clicking does nothing until a reading has been stored.
     */
    private fun onCreate() {
        copyBtn?.setOnClickListener {
            lastRangefinderData?.let { data ->
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val loc = data.targetLocation
                // Format arguments, in order: distance, unit, altitude, unit, latitude, longitude.
                val clipText = String.format(getString(R.string.camera_rangefinder_copy_format),
                    lengthUnitProvider.getFromMeters(data.distanceToTarget ?: 0.0), lengthUnitProvider.defLetter,
                    lengthUnitProvider.getFromMeters(loc?.altitude ?: 0.0), lengthUnitProvider.defLetter,
                    loc?.latitude ?: 0.0,
                    loc?.longitude ?: 0.0)

                val clip = ClipData.newPlainText(getString(R.string.camera_rangefinder_copy_label), clipText)

                clipboard.setPrimaryClip(clip)

                SafeToasts.showToast(requireActivity(), getString(R.string.camera_rangefinder_copy_post_action), Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Clears all earlier subscriptions first, so a camera switch or a null camera never leaves
     * handlers on an old rangefinder. A camera without a rangefinder ends up with none.
     */
    fun handleNewCamera(camera: Camera?) {
        rangefinderSubscriptions.unsubscribe()
        camera?.rangefinder?.let {
            val rf = it
            rangefinderSubscriptions += rf.newDataEvent.subscribe2(this::rangefinderOnNewData)
            rangefinderSubscriptions += rf.targetPointChangedEvent.subscribe2(this::onNewTargetPoint)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setupListeners runs before onCreate, so subscriptions exist before the copy button is
        // wired.
        finderContainer = inflater.inflate(R.layout.fragment_camera_range_finder, container, false) as LinearLayout
        infoContainer = finderContainer!!.findViewById(R.id.RangefinderInfoContainer)
        rangefinderDistance = finderContainer!!.findViewById(R.id.rngTV)
        rangefinderAsl = finderContainer!!.findViewById(R.id.rngASLTV)
        rangefinderLocation = finderContainer!!.findViewById(R.id.rngLocTV)
        copyBtn = finderContainer!!.findViewById(R.id.copyBtn)
        setupListeners()
        onCreate()
        return finderContainer
    }

    /**
     * Rebinds because appMainService may have changed with the connection.
     */
    override fun onServiceConnectionChanged() {
        super.onServiceConnectionChanged()

        setupListeners()
    }

    private fun setupListeners() {
        // Detaches from the previous camera service before replacing it, so repeated calls from
        // onCreateView and each connection change don't stack handlers.
        cameraService?.mainCameraChangedEvent?.minusAssign(this::handleNewCamera)

        cameraService = appMainService?.cameraService
        cameraService?.mainCameraChangedEvent?.plusAssign(this::handleNewCamera)
        // Applies the current camera immediately. With no service, the null camera just clears the
        // subscriptions.
        handleNewCamera(cameraService?.mainCamera)
    }

    /**
     * Places the marker again from the stored fractions, because the camera view may have been
     * recreated or resized while paused.
     */
    override fun onResume() {
        super.onResume()

        if (isEnabled) {
            drawTargetPoint()
        }
    }
}
