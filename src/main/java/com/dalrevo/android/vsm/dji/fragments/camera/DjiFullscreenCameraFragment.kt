package com.dalrevo.android.vsm.dji.fragments.camera

import com.dalrevo.android.shared.app.WithNotificationManagerApplication
import com.dalrevo.android.vsm.djishared.R

/**
 * The aircraft's main camera across the whole screen. It also takes the placemark photos, and a
 * lost feed is reported as a notification that goes away once the picture is back.
 */
class DjiFullscreenCameraFragment : DjiFeedVideoFragment(DjiVideoFragment.VideoSrcType.CAMERA) {

    override fun notifyVideoFeedLoss() {
        showError(NOTIFICATION_VIDEO_FEED_LOST, getString(R.string.video_feed_lost_title), getString(R.string.video_feed_lost_camera))
    }

    override fun notifyVideoFeedRecovered() {
        removeVideoFeedLostNotification(this)
    }

    companion object {
        /**
         * Shared with the fullscreen FPV fragment, so there is one lost-feed notification, and
         * either fragment's recovery removes it.
         */
        const val NOTIFICATION_VIDEO_FEED_LOST = "NOTIFICATION_VIDEO_FEED_LOST"

        fun removeVideoFeedLostNotification(fragment: DjiVideoFragment) {
            // Nothing is removed when detached or when the application has no notification
            // manager.
            val app = fragment.context?.applicationContext as? WithNotificationManagerApplication
            app?.notificationManager?.remove(NOTIFICATION_VIDEO_FEED_LOST)
        }
    }
}
