package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.View

import timber.log.Timber

/**
 * The FPV camera in the mini widget. A tap asks the host to swap it with the fullscreen widget.
 */
class DjiMiniFpvFragment : DjiFeedVideoFragment(DjiVideoFragment.VideoSrcType.FPV) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { withWidgetModelActivity?.onMiniWidgetClick() }
    }

    /**
     * Only logged; recovery needs no action.
     */
    override fun notifyVideoFeedLoss() {
        Timber.w("Mini FPV video feed lost")
    }

    override fun notifyVideoFeedRecovered() {
    }
}
