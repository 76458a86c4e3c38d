package com.dalrevo.android.vsm.dji.fragments.camera

import com.dalrevo.android.vsm.djishared.R

/**
 * The aircraft's FPV camera across the whole screen. Placemark photos are not taken from it.
 */
class DjiFullscreenFpvFragment : DjiFeedVideoFragment(DjiVideoFragment.VideoSrcType.FPV) {

    override fun notifyVideoFeedLoss() {
        // Uses the camera fragment's key, so it replaces the same notification with the FPV text.
        showError(DjiFullscreenCameraFragment.NOTIFICATION_VIDEO_FEED_LOST, getString(R.string.video_feed_lost_title), getString(R.string.video_feed_lost_fpv))
    }

    override fun notifyVideoFeedRecovered() {
        DjiFullscreenCameraFragment.removeVideoFeedLostNotification(this)
    }
}
