package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R

import timber.log.Timber

/**
 * The FPV camera in the mini widget. A tap asks the host to swap it with the fullscreen widget.
 */
class DjiMiniFpvFragment : DjiVideoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dji_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { withWidgetModelActivity?.onMiniWidgetClick() }
    }

    override fun getVideoSrcType(): VideoSrcType = VideoSrcType.FPV

    override fun setBitmapProvider(srv: DjiVsmAppMainService, provider: PlaceMarkUploadController.BitmapProvider?) {
    }

    override fun subscribeForVideoFeed() {
        appMainService?.videoFeedProvider?.setInternalFpvFeedConsumer(this)
    }

    override fun unsubscribeForVideoFeed() {
        appMainService?.videoFeedProvider?.setInternalFpvFeedConsumer(null)
    }

    override fun notifyVideoFeedLoss() {
        Timber.w("Mini FPV video feed lost")
    }

    override fun notifyVideoFeedRecovered() {
    }
}
