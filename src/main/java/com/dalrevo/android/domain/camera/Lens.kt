/*
 * Declares what the app can ask of one lens. Most settings come as a trio: a nullable current
 * value, a list of supported values and a setter. Results and changes come back three ways:
 * Callback setters, methods returning a CompletableFuture, and EventWithArgs events for values or
 * ranges that change on the lens side.
 */
package com.dalrevo.android.domain.camera

import android.graphics.PointF
import com.dalrevo.android.domain.camera.settings.lens.AntiFlickerFrequency
import com.dalrevo.android.domain.camera.settings.lens.Aperture
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode
import com.dalrevo.android.domain.camera.settings.lens.FocusMode
import com.dalrevo.android.domain.camera.settings.lens.HybridZoomSpec
import com.dalrevo.android.domain.camera.settings.lens.ISO
import com.dalrevo.android.domain.camera.settings.lens.LensType
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode
import com.dalrevo.android.domain.camera.settings.lens.OpticalZoomSpec
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance
import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection
import com.dalrevo.common.events.EventWithArgs
import java8.util.concurrent.CompletableFuture

/**
 * One lens (picture source) of a camera: its exposure, focus, zoom, photo/video and thermal settings.
 * Values the lens has not reported yet are null. Callback-style setters report null on success.
 */
interface Lens {

    /**
     * Result of an asynchronous lens operation: null on success, the cause otherwise.
     */
    fun interface Callback {
        /**
         * This is a fun interface, so callers can pass a lambda. The error is typed nullable to
         * allow the success case.
         */
        fun run(error: Exception?)
    }

    /**
     * Unlike the settings below, type is not nullable, so it is known as soon as the lens exists.
     */
    val type: LensType

    // region Exposure

    val exposureMode: ExposureMode?
    val supportedExposureModes: List<ExposureMode>
    fun setExposureMode(exposureMode: ExposureMode, callback: Callback)

    val aperture: Aperture?
    val supportedApertures: List<Aperture>
    /**
     * supportedApertures can change while the lens is in use. This event carries the new list, and
     * shutterSpeedRangeChangedEvent does the same for shutter speeds.
     */
    val apertureRangeChangedEvent: EventWithArgs<List<Aperture>>
    fun setAperture(aperture: Aperture, callback: Callback)

    val shutterSpeed: ShutterSpeed?
    val supportedShutterSpeeds: List<ShutterSpeed>
    val shutterSpeedRangeChangedEvent: EventWithArgs<List<ShutterSpeed>>
    fun setShutterSpeed(shutterSpeed: ShutterSpeed, callback: Callback)

    val ISO: ISO?
    val supportedISOs: List<ISO>
    fun setISO(iso: ISO, callback: Callback)

    val exposureCompensation: ExposureCompensation?
    val supportedExposureCompensations: List<ExposureCompensation>
    fun setExposureCompensation(exposureCompensation: ExposureCompensation, callback: Callback)

    val meteringMode: MeteringMode?
    val supportedMeteringModes: List<MeteringMode>
    fun setMeteringMode(meteringMode: MeteringMode, callback: Callback)

    /**
     * White balance has no supported list; the WhiteBalance value carries both the preset and the
     * colour temperature.
     */
    val whiteBalance: WhiteBalance?
    fun setWhiteBalance(whiteBalance: WhiteBalance, callback: Callback)
    val antiFlickerFrequency: AntiFlickerFrequency?
    fun setAntiFlickerFrequency(antiFlickerFrequency: AntiFlickerFrequency, callback: Callback)

    /**
     * AE lock support and state come back as futures. The state is Boolean? and may complete with
     * null, while getAeLockChangedEvent carries a non-null Boolean.
     */
    fun isAeLockSupportedAsync(): CompletableFuture<Boolean>
    fun isAeLockedAsync(): CompletableFuture<Boolean?>
    fun getAeLockChangedEvent(): EventWithArgs<Boolean>

    // endregion

    // region Focus

    val focusMode: FocusMode?
    val focusModeChangedEvent: EventWithArgs<FocusMode?>
    fun setFocusMode(focusMode: FocusMode, callback: Callback)

    val focusTarget: PointF?
    fun setFocusTarget(target: PointF, callback: Callback)
    val isAdjustableFocalPointCanBeChanged: Boolean
    val isFocusAssistantEnabled: Boolean
    /**
     * One call sets both enabledMF and enabledAF, while isFocusAssistantEnabled reports a single
     * Boolean.
     */
    fun setFocusAssistantEnabled(enabledMF: Boolean, enabledAF: Boolean, callback: Callback)

    val focusRingValue: Int?
    val focusRingValueChangedEvent: EventWithArgs<Int?>
    /**
     * Unlike most setters, this one returns a future. focusRingRange is the matching Int range,
     * null until reported, and both the value and the range have change events.
     */
    fun setFocusRingValueAsync(value: Int): CompletableFuture<Void>
    val focusRingRange: IntRange?
    val focusRingRangeChangedEvent: EventWithArgs<IntRange?>

    // endregion

    // region Zoom

    val isOpticalZoomSupported: Boolean
    /**
     * This nullable spec sits beside the plain Boolean isOpticalZoomSupported.
     * opticalFocalLengthChangedEvent carries a non-null Int even though opticalZoomFocalLength is
     * nullable.
     */
    val opticalZoomSpec: OpticalZoomSpec?
    val opticalZoomFocalLength: Int?
    val opticalFocalLengthChangedEvent: EventWithArgs<Int>
    fun setOpticalZoomFocalLength(focalLength: Int, callback: Callback)
    /**
     * Paired with stopContinuousOpticalZoom below; speed is a Double with no range declared here.
     */
    fun startContinuousOpticalZoom(direction: ZoomDirection, speed: Double, callback: Callback)
    fun stopContinuousOpticalZoom(callback: Callback)

    val isHybridZoomSupported: Boolean
    /**
     * HybridZoomSpec holds the min, max and step for hybridZoomFocalLength values.
     */
    val hybridZoomSpec: HybridZoomSpec?
    val hybridZoomFocalLength: Int?
    val hybridFocalLengthChangedEvent: EventWithArgs<Int>
    fun setHybridZoomFocalLength(focalLength: Int, callback: Callback)

    fun zoomAtTarget(target: PointF, callback: Callback)

    // endregion

    // region Photo and video

    val photoAspectRatio: PhotoAspectRatio?
    val supportedPhotoAspectRatio: List<PhotoAspectRatio>
    fun setPhotoAspectRatio(photoAspectRatio: PhotoAspectRatio, callback: Callback)

    val photoFileFormat: PhotoFileFormat?
    val supportedPhotoFileFormats: List<PhotoFileFormat>
    fun setPhotoFileFormat(photoFileFormat: PhotoFileFormat, callback: Callback)

    val videoResolutionAndFrameRate: ResolutionAndFrameRate?
    val supportedVideoResolutionAndFrameRate: List<ResolutionAndFrameRate>
    fun setVideoResolutionAndFrameRate(resolutionAndFrameRate: ResolutionAndFrameRate, callback: Callback)

    val videoFileFormat: VideoFileFormat?
    val supportedVideoFileFormats: List<VideoFileFormat>
    fun setVideoFileFormat(videoFileFormat: VideoFileFormat, callback: Callback)

    val videoStandard: VideoStandard?
    val supportedVideoStandards: List<VideoStandard>
    fun setVideoStandard(videoStandard: VideoStandard, callback: Callback)

    // endregion

    // region Display and thermal

    val displayMode: DisplayMode?
    val supportedDisplayModes: List<DisplayMode>
    /**
     * Returns a future rather than taking a Callback.
     */
    fun setDisplayModeAsync(displayMode: DisplayMode): CompletableFuture<Void>

    /**
     * The range is of Double, while the lower, upper, min and max isotherm values are Int.
     */
    val isothermTemperatureRange: ClosedFloatingPointRange<Double>?
    val thermalIsothermEnabled: Boolean?
    fun setThermalIsothermEnabled(enabled: Boolean, callback: Callback)
    /**
     * Each isotherm setter has both a Callback form and a future form.
     */
    fun setThermalIsothermEnabledAsync(enabled: Boolean): CompletableFuture<Void>
    val thermalIsothermLowerValue: Int?
    fun setThermalIsothermLowerValue(value: Int, callback: Callback)
    fun setThermalIsothermLowerValueAsync(value: Int): CompletableFuture<Void>
    val thermalIsothermUpperValue: Int?
    fun setThermalIsothermUpperValue(value: Int, callback: Callback)
    fun setThermalIsothermUpperValueAsync(value: Int): CompletableFuture<Void>
    val thermalIsothermMinValue: Int?
    val thermalIsothermMaxValue: Int?

    // endregion
}
