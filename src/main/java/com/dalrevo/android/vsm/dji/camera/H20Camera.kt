/*
 * Adapts a camera with separate wide and zoom lenses to the domain camera API. Construction picks
 * the wide and zoom SDK lenses and their domain counterparts, binds a photo-mode event to the flat
 * camera mode key, and creates the rangefinder. Photo mode reads and writes go through the flat
 * camera mode using two translation tables, and modes without a counterpart become UNKNOWN. The
 * rangefinder listens for laser measurements on both lenses and turns each one into data events,
 * plus target-point events that fire only when a lens's point moves.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import android.graphics.PointF

import com.dalrevo.android.domain.camera.CameraRepository
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode
import com.dalrevo.android.domain.camera.settings.lens.LensType
import com.dalrevo.android.domain.rangefinder.CameraRangefinder
import com.dalrevo.android.domain.rangefinder.RangefinderData
import com.dalrevo.android.domain.rangefinder.RangefinderError
import com.dalrevo.android.domain.rangefinder.TargetPointChangedEventArgs
import com.dalrevo.android.model.coordinate.LatLongAlt
import com.dalrevo.android.vsm.dji.facade.DjiKeyValueChangedEvent
import com.dalrevo.android.vsm.dji.tools.DjiToFutureAdapter
import com.dalrevo.common.Point2D
import com.dalrevo.common.events.EventWithArgs

import dji.common.camera.LaserError
import dji.common.camera.LaserMeasureInformation
import dji.common.camera.SettingsDefinitions
import dji.keysdk.CameraKey
import dji.sdk.camera.Camera
import dji.sdk.camera.Lens

import java8.util.concurrent.CompletableFuture

/**
 * Passes createLenses to the superclass as the lens factory, so the zoom lens is built with its
 * own control class.
 */
open class H20Camera(
    val camera: Camera,
    context: Context
) : DjiCamera(camera, context, Companion::createLenses) {

    // hardware capabilities of this camera model, if known to the repository
    private val compatibility = CameraRepository.findByCameraName(camera.displayName)

    /**
     * SDK lens handles, kept so the rangefinder can register laser callbacks on each one.
     */
    protected val djiWideLens: Lens
    protected val djiZoomLens: Lens
    /**
     * Domain lenses, used as the source tag in target-point events.
     */
    protected val zoomLens: com.dalrevo.android.domain.camera.Lens
    protected val wideLens: com.dalrevo.android.domain.camera.Lens

    private val photoModeChangedEvent: EventWithArgs<ShootPhotoMode>
    private val rangefinder: CameraRangefinder

    override fun getPhotoModeChangedEvent() = photoModeChangedEvent
    override fun getRangefinder() = rangefinder

    init {
        // Construction fails with IllegalArgumentException when the SDK reports no lenses.
        val djiLenses = camera.lenses
            ?: throw IllegalArgumentException("H20 must have lenses.")
        // first throws NoSuchElementException if no lens of that type exists; if there are
        // several, the first one is used.
        djiWideLens = djiLenses.first { it.type == SettingsDefinitions.LensType.WIDE }
        djiZoomLens = djiLenses.first { it.type == SettingsDefinitions.LensType.ZOOM }

        // Reads the lens set held by the superclass, so a missing domain lens of either type also
        // fails construction.
        zoomLens = lenses.first { it.type == LensType.ZOOM }
        wideLens = lenses.first { it.type == LensType.WIDE }

        // Each key value is cast to FlatCameraMode and translated, so a video mode reaches
        // listeners as UNKNOWN.
        photoModeChangedEvent = DjiKeyValueChangedEvent<ShootPhotoMode>(
            CameraKey.create(CameraKey.FLAT_CAMERA_MODE)
        ) { fromFlatModeToShootPhotoMode(it as SettingsDefinitions.FlatCameraMode) }

        // Must come after the four lens fields are assigned, because the inner rangefinder's init
        // registers callbacks on them.
        rangefinder = H20Rangefinder()
    }

    override fun getShootPhotoModeImpl(): CompletableFuture<ShootPhotoMode> {
        // Asynchronous read of the flat mode, translated once the future completes.
        return DjiToFutureAdapter.getFuture<SettingsDefinitions.FlatCameraMode>(camera::getFlatMode)
            .thenApply { value -> fromFlatModeToShootPhotoMode(value) }
    }

    override fun setShootPhotoModeImpl(mode: ShootPhotoMode): CompletableFuture<Void> {
        val flatMode: SettingsDefinitions.FlatCameraMode = fromShootModeToFlatMode(mode)
        return DjiToFutureAdapter.getFuture(camera::setFlatMode, flatMode)
    }

    /**
     * Returns an empty list when the camera name is not in the repository.
     */
    override fun getSupportedShootPhotoModes(): List<ShootPhotoMode> {
        return compatibility?.supportedShootPhotoModes ?: emptyList()
    }

    private fun fromShootModeToFlatMode(shootPhotoMode: ShootPhotoMode): SettingsDefinitions.FlatCameraMode {
        //@formatter:off
        return when (shootPhotoMode) {
            ShootPhotoMode.SINGLE                -> SettingsDefinitions.FlatCameraMode.PHOTO_SINGLE
            ShootPhotoMode.HDR                   -> SettingsDefinitions.FlatCameraMode.PHOTO_HDR
            ShootPhotoMode.BURST                 -> SettingsDefinitions.FlatCameraMode.PHOTO_BURST
            ShootPhotoMode.AEB                   -> SettingsDefinitions.FlatCameraMode.PHOTO_AEB
            ShootPhotoMode.INTERVAL              -> SettingsDefinitions.FlatCameraMode.PHOTO_INTERVAL
            ShootPhotoMode.TIME_LAPSE            -> SettingsDefinitions.FlatCameraMode.PHOTO_TIME_LAPSE
            ShootPhotoMode.PANORAMA              -> SettingsDefinitions.FlatCameraMode.PHOTO_PANORAMA
            // RAW_BURST shares PHOTO_BURST with BURST, so setting RAW_BURST and reading it back
            // yields BURST.
            ShootPhotoMode.RAW_BURST             -> SettingsDefinitions.FlatCameraMode.PHOTO_BURST
            ShootPhotoMode.EHDR                  -> SettingsDefinitions.FlatCameraMode.PHOTO_EHDR
            ShootPhotoMode.HYPER_LIGHT           -> SettingsDefinitions.FlatCameraMode.PHOTO_HYPER_LIGHT
            ShootPhotoMode.HYPER_LAPSE           -> SettingsDefinitions.FlatCameraMode.PHOTO_HYPER_LAPSE
            ShootPhotoMode.SUPER_RESOLUTION      -> SettingsDefinitions.FlatCameraMode.PHOTO_SUPER_RESOLUTION

            // modes without a flat counterpart
            else -> SettingsDefinitions.FlatCameraMode.UNKNOWN
        }
        //@formatter:on
    }

    private fun fromFlatModeToShootPhotoMode(flatCameraMode: SettingsDefinitions.FlatCameraMode): ShootPhotoMode {
        return when (flatCameraMode) {
            SettingsDefinitions.FlatCameraMode.PHOTO_SINGLE            -> ShootPhotoMode.SINGLE
            SettingsDefinitions.FlatCameraMode.PHOTO_HDR               -> ShootPhotoMode.HDR
            // PHOTO_BURST always maps back to BURST, never to RAW_BURST.
            SettingsDefinitions.FlatCameraMode.PHOTO_BURST             -> ShootPhotoMode.BURST
            SettingsDefinitions.FlatCameraMode.PHOTO_AEB               -> ShootPhotoMode.AEB
            SettingsDefinitions.FlatCameraMode.PHOTO_INTERVAL          -> ShootPhotoMode.INTERVAL
            SettingsDefinitions.FlatCameraMode.PHOTO_TIME_LAPSE        -> ShootPhotoMode.TIME_LAPSE
            SettingsDefinitions.FlatCameraMode.PHOTO_PANORAMA          -> ShootPhotoMode.PANORAMA

            SettingsDefinitions.FlatCameraMode.PHOTO_EHDR              -> ShootPhotoMode.EHDR
            SettingsDefinitions.FlatCameraMode.PHOTO_HYPER_LIGHT       -> ShootPhotoMode.HYPER_LIGHT
            SettingsDefinitions.FlatCameraMode.PHOTO_HYPER_LAPSE       -> ShootPhotoMode.HYPER_LAPSE
            SettingsDefinitions.FlatCameraMode.PHOTO_SUPER_RESOLUTION  -> ShootPhotoMode.SUPER_RESOLUTION

            // video and other non-photo modes
            else -> ShootPhotoMode.UNKNOWN
        }
    }

    /**
     * Gets its data from the laser callbacks set up in init; nothing needs to be called to start
     * measuring.
     */
    inner class H20Rangefinder : CameraRangefinder {

        private val raiseTargetPointChanged = EventWithArgs.Emitter<TargetPointChangedEventArgs>()
        override val targetPointChangedEvent: EventWithArgs<TargetPointChangedEventArgs> =
            raiseTargetPointChanged.event

        private val raiseNewData = EventWithArgs.Emitter<RangefinderData>()
        override val newDataEvent: EventWithArgs<RangefinderData> = raiseNewData.event

        /**
         * Last target point reported by each lens, so that TargetPointChangedEvent
         * is raised only when the point changes. See [onLaserMeasureInfoReceived].
         */
        private val lastTargetPoint = mutableMapOf<com.dalrevo.android.domain.camera.Lens, PointF?>()

        init {
            // Each callback passes the matching domain lens, so events say which lens measured.
            djiZoomLens.setLaserMeasureInformationCallback { data ->
                onLaserMeasureInfoReceived(zoomLens, data)
            }
            djiWideLens.setLaserMeasureInformationCallback { data ->
                onLaserMeasureInfoReceived(wideLens, data)
            }
        }

        /**
         * Sends one data event for each recognised error state, then a target-point event if the
         * point moved.
         */
        fun onLaserMeasureInfoReceived(src: com.dalrevo.android.domain.camera.Lens, data: LaserMeasureInformation) {
            val targetLocation = data.targetLocation
            // A missing error value is handled as a normal measurement for the data event.
            val laserError = data.laserError ?: LaserError.NORMAL
            // Distance is converted once and reused by the NORMAL and NO_SIGNAL branches.
            val distance: Double? = data.targetDistance.toDouble()
            when (laserError) {
                LaserError.NORMAL -> {
                    // Only a normal measurement carries a target location.
                    val altitude = LatLongAlt(targetLocation.latitude, targetLocation.longitude, targetLocation.altitude.toDouble())
                    raiseNewData(RangefinderData(distance, altitude))
                }
                // With no signal the distance is still passed on, but the location is null.
                LaserError.NO_SIGNAL -> {
                    raiseNewData(
                        RangefinderData(
                            distanceToTarget = distance,
                            targetLocation = null,
                            error = RangefinderError.CAMERA_RANGEFINDER_NO_SIGNAL
                        )
                    )
                }
                // Out-of-range readings carry only the error, with no distance or location.
                LaserError.TOO_FAR -> {
                    raiseNewData(
                        RangefinderData(
                            error = RangefinderError.CAMERA_RANGEFINDER_TOO_FAR
                        )
                    )
                }
                LaserError.TOO_CLOSE -> {
                    raiseNewData(
                        RangefinderData(
                            error = RangefinderError.CAMERA_RANGEFINDER_TOO_CLOSE
                        )
                    )
                }
                else -> {
                }
            }
            // Compares the raw error value, so a measurement with a null error still sends its
            // data event but never updates the target point.
            if (data.laserError == LaserError.NORMAL || data.laserError == LaserError.NO_SIGNAL) {
                // A lens's first report always passes, because the map has no entry and null
                // differs from any point.
                if (lastTargetPoint[src] != data.targetPoint) {
                    lastTargetPoint[src] = data.targetPoint
                    // target point is reported in percent of the frame
                    val point2D = Point2D(
                        data.targetPoint.x / 100f,
                        data.targetPoint.y / 100f
                    )
                    // For example, a point of (25, 80) percent becomes (0.25, 0.8) in frame
                    // fractions.
                    raiseTargetPointChanged(TargetPointChangedEventArgs(src, point2D))
                }
            }
        }
    }

    /**
     * Lens factory for the superclass, run before this class's init.
     */
    companion object {

        /**
         * Builds the domain lenses of the camera; the zoom lens gets H20-specific control.
         */
        fun createLenses(
            djiCamera: Camera,
            context: Context
        ): Set<com.dalrevo.android.domain.camera.Lens> {
            // A null lens list fails with IllegalStateException.
            val djiLenses = djiCamera.lenses
                ?: throw IllegalStateException("At least two lenses are expected for H20 series camera. But MSDK returned null.")

            return buildSet {
                // The zoom lens gets H20ZoomLens; every other lens, the wide one included, gets
                // LensControllingDjiLens.
                for (djiLens in djiLenses) {
                    if (djiLens.type == SettingsDefinitions.LensType.ZOOM)
                        add(H20ZoomLens(djiLens, djiCamera, context))
                    else
                        add(LensControllingDjiLens(djiLens, djiCamera, context))
                }
            }
        }
    }
}
