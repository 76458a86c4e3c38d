package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrevo.android.vsm.djishared.R

import timber.log.Timber

/**
 * The main camera in the mini widget, labelled with the camera's name. A tap asks the host to swap
 * it with the fullscreen widget. It takes the placemark photos while the map is in fullscreen.
 */
class DjiMiniCameraFragment : DjiFeedVideoFragment(DjiVideoFragment.VideoSrcType.CAMERA) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label is shown only when a name was given; otherwise the layout's own visibility
        // stays.
        val cameraName = arguments?.getString(ARG_CAMERA_NAME)
        if (cameraName != null) {
            val nameView = view.findViewById<TextView>(R.id.video_preview_name)
            nameView?.text = cameraName
            nameView?.visibility = View.VISIBLE
        }
        view.setOnClickListener { withWidgetModelActivity?.onMiniWidgetClick() }
    }

    /**
     * The mini widget only logs the loss and raises no notification, so recovery has nothing to
     * undo.
     */
    override fun notifyVideoFeedLoss() {
        Timber.w("Mini camera video feed lost")
    }

    override fun notifyVideoFeedRecovered() {
    }

    companion object {
        private const val ARG_CAMERA_NAME = "ARG_CAMERA_NAME"

        @JvmStatic
        fun newInstance(cameraName: String?): DjiMiniCameraFragment {
            val fragment = DjiMiniCameraFragment()
            val args = Bundle()
            args.putString(ARG_CAMERA_NAME, cameraName)
            fragment.arguments = args
            return fragment
        }
    }
}
