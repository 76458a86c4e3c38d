/*
 * One class serves both feeds. The srcType a subclass passes in picks which consumer slot of the
 * service's VideoFeedProvider this fragment fills. It also decides whether the fragment hands its
 * bitmap provider to the placemark upload controller. Subscribing puts this fragment in its slot,
 * and unsubscribing puts null there.
 */
package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.mstreamer.utils.VideoFeedProvider

/**
 * A video fragment on the shared video layout that shows one feed: the main camera's, which also
 * takes the placemark photos, or the FPV camera's.
 */
abstract class DjiFeedVideoFragment(private val srcType: VideoSrcType) : DjiVideoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dji_video, container, false)
    }

    override fun getVideoSrcType(): VideoSrcType = srcType

    override fun setBitmapProvider(srv: DjiVsmAppMainService, provider: PlaceMarkUploadController.BitmapProvider?) {
        // For FPV the call is ignored, so placemark bitmaps come only from a main camera fragment.
        if (srcType == VideoSrcType.CAMERA) {
            srv.placeMarkUploadController?.setBitmapProvider(provider)
        }
    }

    override fun subscribeForVideoFeed() = setFeedConsumer(this)

    /**
     * Passing null empties the slot for this source.
     */
    override fun unsubscribeForVideoFeed() = setFeedConsumer(null)

    private fun setFeedConsumer(consumer: VideoFeedProvider.VideoFeedConsumer?) {
        // With no service, feeds is null and neither branch does anything.
        val feeds = appMainService?.videoFeedProvider
        when (srcType) {
            VideoSrcType.CAMERA -> feeds?.setInternalMainCameraFeedConsumer(consumer)
            VideoSrcType.FPV -> feeds?.setInternalFpvFeedConsumer(consumer)
        }
    }
}
