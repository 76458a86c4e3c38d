package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R

/**
 * The aircraft's FPV camera across the whole screen. Placemark photos are not taken from it.
 */
class DjiFullscreenFpvFragment : DjiVideoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dji_video, container, false)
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
        showError(DjiFullscreenCameraFragment.NOTIFICATION_VIDEO_FEED_LOST, getString(R.string.video_feed_lost_title), getString(R.string.video_feed_lost_fpv))
    }

    override fun notifyVideoFeedRecovered() {
        DjiFullscreenCameraFragment.removeVideoFeedLostNotification(this)
    }
}
