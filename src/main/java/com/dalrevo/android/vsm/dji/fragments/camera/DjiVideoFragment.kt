/*
 * Shows a drone video feed in a TextureView by passing received encoded frames to a
 * DJICodecManager bound to the view's surface, then scaling the view so the picture keeps the
 * video's aspect ratio. Setup runs once, when both the surface texture and the main service exist:
 * the fragment registers as bitmap provider, subscribes to the feed, creates the decoder and
 * applies the scale transform. onPause undoes the subscription and stops the timer. A 4-second
 * timer shows the average bitrate and reports feed loss; the next valid aspect-ratio update
 * reports recovery. Subclasses pick the stream source and implement feed subscription and the loss
 * and recovery callbacks.
 */
package com.dalrevo.android.vsm.dji.fragments.camera

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio
import com.dalrevo.android.model.utils.AppUtils
import com.dalrevo.android.shared.widget.WithWidgetModelActivity
import com.dalrevo.android.vsm.dji.service.DjiVideoFeedProvider
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs
import com.dalrevo.android.vsm.dji.utils.prefs.PeakFocusThresholdType
import com.dalrevo.android.vsm.dji.utils.prefs.VideoStretchType
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment
import com.dalrevo.mstreamer.utils.AverageBitrate
import com.dalrevo.mstreamer.utils.VideoFeedProvider

import dji.midware.usb.P3.UsbAccessoryService
import dji.sdk.codec.DJICodecManager

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.NoWhenBranchMatchedException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

abstract class DjiVideoFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>(),
    TextureView.SurfaceTextureListener,
    VideoFeedProvider.VideoFeedConsumer,
    PlaceMarkUploadController.BitmapProvider {
    /**
     * Chosen by subclasses through getVideoSrcType; initCodecManagerSync maps it to a
     * DjiVideoFeedProvider stream source.
     */
    enum class VideoSrcType {
        CAMERA, FPV
    }

    private var textureView: TextureView? = null
    private var infoView: TextView? = null
    private var bpsView: TextView? = null

    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Guards the one-time setup in submitSurfaceTextureAndServiceCheckSync. It is cleared only by
     * removeFeederListener, so setup can run again after a pause.
     */
    private var listenerIsSet = false

    private var codecManager: DJICodecManager? = null

    private var videoStreamSource: UsbAccessoryService.VideoStreamSource? = null

    private var averageBitrate: AverageBitrate? = null
    private var averageBitrateTimer: Timer? = null

    private var vsmPrefs: DjiVsmPrefs? = null

    /**
     * Zero means no valid video dimensions have been seen since start or since feed loss was
     * reported. updateAspectRatio stamps the current time on each valid ratio, and updateBpsSync
     * checks its age.
     */
    private var yuvDataReceivedTs: Long = 0

    /**
     * Pixel size of the surface as given to onSurfaceTextureAvailable. It is used for decoder
     * creation and for the scale pivot, and onSurfaceTextureSizeChanged does not update it.
     */
    private var surfaceTextureAspects = AspectRatio(0, 0)
    /**
     * Last ratio applied to the transform. A 0x0 value gives NaN from asFloat, so the closeness
     * check in updateAspectRatio fails and the next call recomputes.
     */
    private var surfaceTextureAspectRatio = AspectRatio(0, 0)
    private var selectedVideoStretch = VideoStretchType.SCALE

    /**
     * Reloads the stretch preference and forces the transform to be rebuilt. The preference may
     * have changed while the fragment was paused.
     */
    private fun checkVideoStretchType() {
        selectedVideoStretch = vsmPrefs!!.videoStretchType
        updateAspectRatio(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.d("onViewCreated")

        textureView = view.findViewById(R.id.video_preview_surface)
        if (textureView != null) {
            textureView!!.surfaceTextureListener = this
        }

        infoView = view.findViewById(R.id.video_preview_info)
        bpsView = view.findViewById(R.id.video_preview_bps)

        // vsmPrefs must exist before checkVideoStretchType, which dereferences it here and again
        // in onResume.
        vsmPrefs = DjiVsmPrefs(context)
        checkVideoStretchType()
    } //onViewCreated

    /**
     * Order matters: the stretch mode is refreshed before setup so the first transform uses it.
     * The receiver and timer then start for the resumed period only.
     */
    override fun onResume() {
        super.onResume()

        Timber.d("onResume")

        checkVideoStretchType()

        submitSurfaceTextureAndServiceCheck()

        broadcastManager.registerReceiver(eventReceiver, EVENT_FILTER)

        startTimer()
    } //onResume

    /**
     * The codec manager is not released here; it lives until the surface is destroyed, so
     * initCodecManagerSync returns early on the next resume.
     */
    override fun onPause() {
        Timber.d("onPause")

        broadcastManager.unregisterReceiver(eventReceiver)

        removeFeederListener()

        stopTimer()

        super.onPause()
    } //onPause

    override fun onDroneConnectionChanged() {
        submitSurfaceTextureAndServiceCheck()
    } //onDroneConnectionChanged

    /**
     * Both size fields are set from the new surface, and setup is retried because the surface may
     * be the last missing piece.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Timber.d("onSurfaceTextureAvailable (w=%d h=%d)", width, height)

        surfaceTextureAspects = AspectRatio(width, height)
        surfaceTextureAspectRatio = AspectRatio(width, height)
        surfaceTexture = surface

        submitSurfaceTextureAndServiceCheck()
    } //onSurfaceTextureAvailable

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Timber.d("onSurfaceTextureSizeChanged (w=%d h=%d)", width, height)

        // The decoder is told of the new size; the transform still uses the size stored when the
        // surface became available.
        if (codecManager != null) {
            codecManager!!.onSurfaceSizeChanged(width, height, 0)
        }
    } //onSurfaceTextureSizeChanged

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Timber.d("onSurfaceTextureDestroyed")

        // Resetting to 0x0 makes the next transform update unconditional. Dropping codecManager
        // makes initCodecManagerSync create a new decoder for the next surface.
        surfaceTextureAspectRatio = AspectRatio(0, 0)
        surfaceTexture = null
        if (codecManager != null) {
            codecManager!!.cleanSurface()
            codecManager = null
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false
    } //onSurfaceTextureDestroyed

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Posts the setup to the UI thread, because it also runs from the service's drone-connection
     * callback and touches views.
     */
    private fun submitSurfaceTextureAndServiceCheck() {
        runOnUiThread { this.submitSurfaceTextureAndServiceCheckSync() }
    }

    private fun submitSurfaceTextureAndServiceCheckSync() {
        if (!isAdded) {
            return
        }

        val srv = appMainService

        if (srv == null) {
            Timber.w("submitSurfaceTextureAndServiceCheckSync DjiVsmAppMainService local is null")
            return
        }

        val settings = srv.djiVsmPrefs!!

        // With preview off, only the info text is shown and no feed subscription or decoder is set
        // up.
        if (!settings.isShowPreview) {
            Timber.w("submitSurfaceTextureAndServiceCheckSync showPreview disabled")

            textureView!!.visibility = View.GONE
            bpsView!!.visibility = View.GONE
            infoView!!.visibility = View.VISIBLE

            return
        }

        textureView!!.visibility = View.VISIBLE
        infoView!!.visibility = View.GONE
        // The bitrate label is only visible in debug builds.
        bpsView!!.visibility = if (AppUtils.debug) View.VISIBLE else View.GONE

        // Setup order: bitmap provider, guard flag, feed subscription, decoder, then a forced
        // transform. If the surface is missing, this waits for onSurfaceTextureAvailable to call
        // again.
        if (surfaceTexture != null && !listenerIsSet) {
            setBitmapProvider(srv, this)

            listenerIsSet = true

            subscribeForVideoFeed()

            initCodecManagerSync()
            updateAspectRatio(true)
        } else {
            Timber.d("submitSurfaceTextureAndServiceCheckSync surfaceTexture == null || surfaceTextureWidth <= 0 || surfaceTextureHeight <= 0 || listenerIsSet")
        }
    } //submitSurfaceTextureAndServiceCheckSync

    /**
     * Clears the guard even without a service, so the next resume retries full setup.
     */
    private fun removeFeederListener() {
        val srv = appMainService

        if (null != srv) {
            setBitmapProvider(srv, null)
            unsubscribeForVideoFeed()
        }

        listenerIsSet = false
    } //removeFeederListener


    /**
     * Frames are dropped until both decoder and surface exist. Each frame retries the aspect
     * update without forcing it, counts its size toward the bitrate and goes to the decoder.
     * Decoder exceptions are logged so that one bad frame does not stop the feed.
     */
    override fun onVideoReceive(data: ByteArray, size: Int) {
        if (null == codecManager || null == surfaceTexture) {
            return
        }

        updateAspectRatio()


        if (averageBitrate != null) {
            averageBitrate!!.push(size)
        }

        try {
            if (videoStreamSource != null) {
                // With a known stream source, its index is passed so the decoder can tell the
                // source apart.
                codecManager!!.sendDataToDecoder(data, size, videoStreamSource!!.index)
            } else {
                codecManager!!.sendDataToDecoder(data, size)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error on receive video")
        }
    } //onVideoReceive

    protected abstract fun getVideoSrcType(): VideoSrcType

    /**
     * Does nothing if a decoder already exists or the surface is not ready. On success it applies
     * the current overexposure and peak-focus settings to the new decoder.
     */
    private fun initCodecManagerSync() {
        val srcType = getVideoSrcType()
        if (null != codecManager) {
            Timber.w(
                "(%s) initCodecManagerSync... (No need, return!) srcType = %s",
                javaClass.simpleName,
                srcType.name
            )
            return
        }

        Timber.i("(%s) initCodecManagerSync... srcType = %s", javaClass.simpleName, srcType.name)

        if (null == surfaceTexture) {
            Timber.w("(%s) SurfaceTexture not ready, lets wait.", javaClass.simpleName)
            return
        }

        videoStreamSource = when (srcType) {
            VideoSrcType.CAMERA -> DjiVideoFeedProvider.VSS_CAMERA
            VideoSrcType.FPV -> DjiVideoFeedProvider.VSS_FPV
        }

        Timber.i(
            "Starting CodecManager, w=%d h=%d src=%s",
            surfaceTextureAspects.width,
            surfaceTextureAspects.height,
            (if (videoStreamSource != null) videoStreamSource!!.name else "<no_source>")
        )

        codecManager = DJICodecManager(
            context,
            surfaceTexture,
            surfaceTextureAspects.width,
            surfaceTextureAspects.height,
            videoStreamSource
        )
        // The no-data callback only logs.
        codecManager!!.setOnNoVideoDataListener { this.onNoVideoData() }

        updateOverexposureWarningEnabled()
        updatePeakFocusThresholdEnabled()
    } //initCodecManagerSync

    private fun onNoVideoData() {
        Timber.w("(%s) onNoVideoData!", javaClass.simpleName)
    } //onNoVideoData

    /**
     * The target ratio comes from the main camera's active lens photo ratio when one is known,
     * otherwise from the decoder's video size. UNKNOWN or zero dimensions leave the timestamp
     * unchanged and return.
     */
    private fun updateAspectRatio(isForceUpdate: Boolean = false) {
        // Runs before the decoder check, so recovery is reported on every call while the timestamp
        // is zero, including the calls from checkVideoStretchType.
        if (yuvDataReceivedTs == 0L) {
            notifyVideoFeedRecovered()
        }

        if (codecManager == null) {
            return
        }

        val videoAspectRatio: AspectRatio = if (appMainService != null) {
            val mainCamera = appMainService!!.cameraService.mainCamera
            if (mainCamera != null && mainCamera.activeLens.photoAspectRatio != null) {
                when (mainCamera.activeLens.photoAspectRatio) {
                    PhotoAspectRatio.RATIO_4_3 -> AspectRatio(4, 3)
                    PhotoAspectRatio.RATIO_16_9 -> AspectRatio(16, 9)
                    PhotoAspectRatio.RATIO_3_2 -> AspectRatio(3, 2)
                    PhotoAspectRatio.UNKNOWN -> AspectRatio(0, 0)
                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                AspectRatio(
                    codecManager!!.videoWidth,
                    codecManager!!.videoHeight
                )
            }
        } else {
            AspectRatio(
                codecManager!!.videoWidth,
                codecManager!!.videoHeight
            )
        }

        if (videoAspectRatio.width == 0 || videoAspectRatio.height == 0) {
            Timber.w("updateAspectRatio failed: video width and height are 0")

            return
        }

        yuvDataReceivedTs = System.currentTimeMillis()

        // Ratios are compared as height/width: 16:9 is 0.5625, and a 1920x1080 decoder size also
        // gives 0.5625. A difference of at most 0.01 skips the rebuild unless it is forced.
        if (abs(surfaceTextureAspectRatio.minus(videoAspectRatio)) <= 0.01 && !isForceUpdate) {
            return
        }

        surfaceTextureAspectRatio = videoAspectRatio

        // Example: surface 1920x1200 with 16:9 video gives scaleX 120 and scaleY 133.33. CROP
        // divides max 133.33 by each to get 1.111 and 1, so the picture is 2133x1200 and the sides
        // are cut off. CLIP uses min 120 to get 1 and 0.9, giving 1920x1080 with bars. SCALE keeps
        // 1 and 1, so the video is stretched to fill the view.
        var scaleX = surfaceTextureAspects.width / videoAspectRatio.width.toFloat()
        var scaleY = surfaceTextureAspects.height / videoAspectRatio.height.toFloat()

        when (selectedVideoStretch) {
            VideoStretchType.SCALE -> {
                scaleX = 1f
                scaleY = 1f
            }

            VideoStretchType.CROP -> {
                val maximumScale = max(scaleX, scaleY)
                scaleX = maximumScale / scaleX
                scaleY = maximumScale / scaleY
            }

            VideoStretchType.CLIP -> {
                val minimumScale = min(scaleX, scaleY)
                scaleX = minimumScale / scaleX
                scaleY = minimumScale / scaleY
            }
        }

        val matrix = Matrix()
        textureView!!.getTransform(matrix)
        // setScale replaces the loaded transform with a pure scale pivoted on the surface centre.
        matrix.setScale(
            scaleX, scaleY,
            surfaceTextureAspects.width / 2f,
            surfaceTextureAspects.height / 2f
        )

        // The matrix is built on the calling thread, and only the view update is posted to the UI
        // thread.
        runOnUiThread {
            textureView!!.setTransform(matrix)
        }

        // Sent after every applied transform change, so listeners can re-read the ratio.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("com.dalrevo.android.model.vehicle.event.CAMERA_ASPECT_RATIO_UPDATED"))
    } //updateAspectRatio

    /**
     * Asks the decoder for a frame asynchronously. Without a decoder, the listener gets null at
     * once so the caller is not left waiting.
     */
    override fun generateBitmap(result: PlaceMarkUploadController.OnGetBitmapListener) {
        if (codecManager != null) {
            codecManager!!.getBitmap { bitmap -> result.onGetBitmap(bitmap) }
        } else {
            Timber.d("generateBitmap failed (codecManager = null)")

            result.onGetBitmap(null)
        }
    } //generateBitmap

    protected abstract fun notifyVideoFeedLoss()

    protected abstract fun notifyVideoFeedRecovered()

    private val eventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Events are ignored unless the fragment is resumed. The receiver is also registered
            // only between onResume and onPause.
            if (!isResumed) {
                return
            }

            val action = intent.action ?: return

            if ("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED" == action) {
                // The type extra holds a string resource id naming the changed setting; 0 matches
                // neither branch in onCameraSettingUpdated.
                onCameraSettingUpdated(intent.getIntExtra("com.dalrevo.android.vsm.utils.param.TYPE", 0))
            }
        }
    }

    private fun onCameraSettingUpdated(type: Int) {
        if (R.string.cqs_ot_overexposure_warning == type) {
            updateOverexposureWarningEnabled()
        } else if (R.string.cqs_ot_peak_focus_threshold == type) {
            updatePeakFocusThresholdEnabled()
        }
    } //onCameraSettingUpdated

    private fun updateOverexposureWarningEnabled() {
        if (null == codecManager) {
            return
        }

        // The warning is turned off when the service is gone.
        val enabled = if (appMainService != null) {
            appMainService!!.djiVsmPrefs!!.isOverexposureWarningEnabled
        } else {
            false
        }

        codecManager!!.setOverexposureWarningEnabled(enabled)
    } //updateOverexposureWarningEnabled

    private fun updatePeakFocusThresholdEnabled() {
        if (null == codecManager) {
            return
        }

        // Peak focus is always enabled on the decoder; the threshold is taken from the preferred
        // type, or from NONE without a service.
        val pftt = if (appMainService == null) {
            PeakFocusThresholdType.NONE
        } else {
            appMainService!!.djiVsmPrefs!!.peakFocusThresholdType
        }

        codecManager!!.setPeakFocusThresholdEnabled(true)
        codecManager!!.setPeakFocusThreshold(pftt.focusThresholdValue)
    } //updatePeakFocusThresholdEnabled

    /**
     * Returns the host activity only if it implements WithWidgetModelActivity. Otherwise it
     * reports this through AppUtils.activityMustImplement and returns null.
     */
    protected val withWidgetModelActivity: WithWidgetModelActivity?
        get() {
            val context = activity
            if (null != context) {
                if (context !is WithWidgetModelActivity) {
                    AppUtils.activityMustImplement(
                        context.javaClass,
                        WithWidgetModelActivity::class.java
                    )
                    return null
                }
                return context
            }

            return null
        } //getWithWidgetModelActivity

    /**
     * Runs on the UI thread every 4 s. The bitrate is divided by 8,000,000 for display, so
     * 16,000,000 shows "2.00 MB/s".
     */
    fun updateBpsSync() {
        if (!isAdded) {
            return
        }

        // averageBitrate is created in startTimer before the timer is scheduled, so it is set
        // whenever this runs from the timer.
        val bitrate = averageBitrate!!.averageBitRate()
        bpsView!!.text = String.format(Locale.US, "%1.2f MB/s", bitrate / 8000000.0)

        // No decoded frame dimensions for too long: report the feed as lost
        if (yuvDataReceivedTs > 0 && yuvDataReceivedTs < System.currentTimeMillis() - VIDEO_FEED_LOST_AFTER_MS) {
            // Resetting to zero makes the next valid updateAspectRatio report recovery, and loss
            // is reported once until then.
            yuvDataReceivedTs = 0
            notifyVideoFeedLoss()
        }
    } //updateBpsSync

    /**
     * Runs on the Timer's thread and hops to the UI thread; ticks after the fragment has lost its
     * activity do nothing.
     */
    private inner class AverageBitrateTimerTask : TimerTask() {
        override fun run() {
            val context: Activity? = activity
            context?.runOnUiThread { updateBpsSync() }
        } //run
    } //AverageBitrateTimerTask

    /**
     * The Timer is nulled because a cancelled Timer cannot schedule tasks again.
     */
    private fun stopTimer() {
        if (null != averageBitrateTimer) {
            averageBitrateTimer!!.cancel()
            averageBitrateTimer!!.purge()
        }

        averageBitrateTimer = null
    } //stopTimer

    /**
     * Each resume gets a new bitrate average, so figures from before a pause are discarded. The
     * first tick runs after 1 ms, then every 4000 ms.
     */
    private fun startTimer() {
        stopTimer()
        averageBitrate = AverageBitrate()

        averageBitrateTimer = Timer()
        averageBitrateTimer!!.schedule(
            AverageBitrateTimerTask(),
            1,
            4000L
        )
    } //startTimer

    protected abstract fun setBitmapProvider(
        srv: DjiVsmAppMainService,
        provider: PlaceMarkUploadController.BitmapProvider?
    )

    protected abstract fun subscribeForVideoFeed()

    protected abstract fun unsubscribeForVideoFeed()

    /**
     * Width and height must not be negative. asFloat returns height/width (4:3 gives 0.75), so a
     * zero width yields NaN or infinity.
     */
    private class AspectRatio(val width: Int, val height: Int) {
        init {
            require(width >= 0 && height >= 0) { "Arguments must be greater than or equals to zero." }
        }

        fun asFloat(): Float {
            return height.toFloat() / width
        }

        // The difference between the two height/width ratios; updateAspectRatio compares its
        // absolute value with 0.01.
        operator fun minus(ar: AspectRatio): Float {
            return asFloat() - ar.asFloat()
        }
    }

    companion object {
        private val VIDEO_FEED_LOST_AFTER_MS: Long = 8000 //8 seconds

        /**
         * Matches only the camera-settings event that eventReceiver handles.
         */
        private val EVENT_FILTER: IntentFilter = IntentFilter()

        init {
            EVENT_FILTER.addAction("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED")
        }
    }
}
