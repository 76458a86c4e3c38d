package com.dalrevo.android.vsm.dji.fragments.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.shared.app.WithNotificationManagerApplication
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R

/**
 * The aircraft's main camera across the whole screen. It also takes the placemark photos, and a
 * lost feed is reported as a notification that goes away once the picture is back.
 */
class DjiFullscreenCameraFragment : DjiVideoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dji_video, container, false)
    }

    override fun getVideoSrcType(): VideoSrcType = VideoSrcType.CAMERA

    override fun setBitmapProvider(srv: DjiVsmAppMainService, provider: PlaceMarkUploadController.BitmapProvider?) {
        srv.placeMarkUploadController?.setBitmapProvider(provider)
    }

    override fun subscribeForVideoFeed() {
        appMainService?.videoFeedProvider?.setInternalMainCameraFeedConsumer(this)
    }

    override fun unsubscribeForVideoFeed() {
        appMainService?.videoFeedProvider?.setInternalMainCameraFeedConsumer(null)
    }

    override fun notifyVideoFeedLoss() {
        showError(NOTIFICATION_VIDEO_FEED_LOST, getString(R.string.video_feed_lost_title), getString(R.string.video_feed_lost_camera))
    }

    override fun notifyVideoFeedRecovered() {
        removeVideoFeedLostNotification(this)
    }

    companion object {
        const val NOTIFICATION_VIDEO_FEED_LOST = "NOTIFICATION_VIDEO_FEED_LOST"

        fun removeVideoFeedLostNotification(fragment: DjiVideoFragment) {
            val app = fragment.context?.applicationContext as? WithNotificationManagerApplication
            app?.notificationManager?.remove(NOTIFICATION_VIDEO_FEED_LOST)
        }
    }
}
