/*
 * Implements a camera lens on top of the SDK's key manager. Getters read the key cache
 * synchronously and map SDK values to domain values by enum name, and setters map back and write
 * asynchronously. Actions are performed through the key manager, and change events are built
 * lazily from key listeners. Every key goes through key(), so a subclass that overrides it points
 * the whole class at another component. initAsyncImpl fills the cache with exposure and focus
 * values; until a key is known, its getter returns null or an empty list. Writes end in a
 * Lens.Callback or a future, which fails with an exception when the key manager is missing or a
 * value has no SDK counterpart.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import android.graphics.PointF
import com.dalrevo.android.domain.camera.Lens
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
import com.dalrevo.android.domain.camera.settings.lens.VideoFrameRate
import com.dalrevo.android.domain.camera.settings.lens.VideoResolution
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance
import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection
import com.dalrevo.android.vsm.dji.facade.DjiKeyValueChangedEvent
import com.dalrevo.android.vsm.dji.facade.asException
import com.dalrevo.common.events.EventWithArgs
import dji.common.camera.FocusAssistantSettings
import dji.common.camera.SettingsDefinitions
import dji.common.error.DJIError
import dji.keysdk.CameraKey
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import dji.keysdk.callback.ActionCallback
import dji.keysdk.callback.GetCallback
import dji.keysdk.callback.SetCallback
import dji.sdk.camera.Camera
import dji.sdk.sdkmanager.DJISDKManager
import java8.util.concurrent.CompletableFuture
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The lens of a single-lens camera: every lens setting is a key of the camera itself. Values are
 * read from the SDK's key cache (null until the SDK knows them), changes are written through the
 * key manager and watched through key listeners.
 */
open class LensControllingDjiCamera(
    protected val djiCamera: Camera,
    protected val context: Context
) : DjiLensBase(djiCamera) {

    /**
     * The key of a lens setting; a lens of a multi-lens camera addresses its own sub-component.
     */
    protected open fun key(param: String): DJIKey = CameraKey.create(param, djiCamera.index)

    /**
     * Decided by the camera's thermal flag on each read, so any non-thermal camera reads as a wide
     * lens.
     */
    override val type: LensType
        get() = if (djiCamera.isThermalCamera) LensType.THERMAL else LensType.WIDE

    /**
     * Thermal lenses offer the isotherm unless a camera says otherwise.
     */
    open val isIsothermSupported: Boolean
        get() = type == LensType.THERMAL

    // region Exposure

    override val exposureMode: ExposureMode?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.EXPOSURE_MODE), ExposureMode.UNKNOWN)

    /**
     * An SDK mode with no domain counterpart shows up as UNKNOWN instead of being dropped. An
     * empty range, or one not yet known, gives an empty list.
     */
    override val supportedExposureModes: List<ExposureMode>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.EXPOSURE_MODE_RANGE), ExposureMode.UNKNOWN)

    /**
     * The domain mode is matched to the SDK mode by name. A mode without an SDK counterpart
     * becomes null, and the callback then gets an IllegalArgumentException without any key being
     * written.
     */
    override fun setExposureMode(exposureMode: ExposureMode, callback: Lens.Callback) =
        set(CameraKey.EXPOSURE_MODE, DjiLensValuesMapping.toDji<SettingsDefinitions.ExposureMode>(exposureMode), callback)

    /**
     * Passes null as the unknown value, so an SDK aperture without a same-named domain value reads
     * as null, the same as a key not yet known.
     */
    override val aperture: Aperture?
        get() = DjiLensValuesMapping.fromDji<Aperture>(value(CameraKey.APERTURE), null)

    /**
     * With null as the unknown value, unmatched SDK apertures are dropped: a range of five with
     * one unmatched value gives a list of four.
     */
    override val supportedApertures: List<Aperture>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.APERTURE_RANGE), null)

    /**
     * Lazy, so the open key() is first called on first use, after any subclass is built, and one
     * event is shared by every caller.
     */
    override val apertureRangeChangedEvent: EventWithArgs<List<Aperture>> by lazy {
        DjiKeyValueChangedEvent<List<Aperture>>(key(CameraKey.APERTURE_RANGE)) {
            DjiLensValuesMapping.listFromDji(it, null)
        }
    }

    override fun setAperture(aperture: Aperture, callback: Lens.Callback) =
        set(CameraKey.APERTURE, DjiLensValuesMapping.toDji<SettingsDefinitions.Aperture>(aperture), callback)

    override val shutterSpeed: ShutterSpeed?
        get() = DjiLensValuesMapping.fromDji<ShutterSpeed>(value(CameraKey.SHUTTER_SPEED), null)

    override val supportedShutterSpeeds: List<ShutterSpeed>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.SHUTTER_SPEED_RANGE), null)

    override val shutterSpeedRangeChangedEvent: EventWithArgs<List<ShutterSpeed>> by lazy {
        DjiKeyValueChangedEvent<List<ShutterSpeed>>(key(CameraKey.SHUTTER_SPEED_RANGE)) {
            DjiLensValuesMapping.listFromDji(it, null)
        }
    }

    override fun setShutterSpeed(shutterSpeed: ShutterSpeed, callback: Lens.Callback) =
        set(CameraKey.SHUTTER_SPEED, DjiLensValuesMapping.toDji<SettingsDefinitions.ShutterSpeed>(shutterSpeed), callback)

    /**
     * ISO is spelled out in full so that ISO.UNKNOWN is not read through the property of the same
     * name.
     */
    override val ISO: ISO?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.ISO), com.dalrevo.android.domain.camera.settings.lens.ISO.UNKNOWN)

    override val supportedISOs: List<ISO>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.ISO_RANGE), com.dalrevo.android.domain.camera.settings.lens.ISO.UNKNOWN)

    override fun setISO(iso: ISO, callback: Lens.Callback) =
        set(CameraKey.ISO, DjiLensValuesMapping.toDji<SettingsDefinitions.ISO>(iso), callback)

    override val exposureCompensation: ExposureCompensation?
        get() = DjiLensValuesMapping.fromDji<ExposureCompensation>(value(CameraKey.EXPOSURE_COMPENSATION), null)

    override val supportedExposureCompensations: List<ExposureCompensation>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.EXPOSURE_COMPENSATION_RANGE), null)

    override fun setExposureCompensation(exposureCompensation: ExposureCompensation, callback: Lens.Callback) =
        set(CameraKey.EXPOSURE_COMPENSATION, DjiLensValuesMapping.toDji<SettingsDefinitions.ExposureCompensation>(exposureCompensation), callback)

    override val meteringMode: MeteringMode?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.METERING_MODE), MeteringMode.UNKNOWN)

    /**
     * The SDK tells only whether metering modes can be chosen; if so, every known mode is offered.
     */
    override val supportedMeteringModes: List<MeteringMode>
        get() = if (value<Boolean>(CameraKey.IS_METERING_MODE_SUPPORTED) == true)
            /**
             * Support is read from the cache, so while it is unknown (null) the list is empty, as
             * if unsupported. UNKNOWN itself is never offered.
             */
            MeteringMode.values().filter { it != MeteringMode.UNKNOWN }
        else
            emptyList()

    override fun setMeteringMode(meteringMode: MeteringMode, callback: Lens.Callback) =
        set(CameraKey.METERING_MODE, DjiLensValuesMapping.toDji<SettingsDefinitions.MeteringMode>(meteringMode), callback)

    override val whiteBalance: WhiteBalance?
        get() = DjiLensValuesMapping.whiteBalance(value(CameraKey.WHITE_BALANCE))

    override fun setWhiteBalance(whiteBalance: WhiteBalance, callback: Lens.Callback) =
        set(CameraKey.WHITE_BALANCE, DjiLensValuesMapping.toDji(whiteBalance), callback)

    override val antiFlickerFrequency: AntiFlickerFrequency?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.ANTI_FLICKER_FREQUENCY), AntiFlickerFrequency.UNKNOWN)

    override fun setAntiFlickerFrequency(antiFlickerFrequency: AntiFlickerFrequency, callback: Lens.Callback) =
        set(CameraKey.ANTI_FLICKER_FREQUENCY, DjiLensValuesMapping.toDji<SettingsDefinitions.AntiFlickerFrequency>(antiFlickerFrequency), callback)

    /**
     * Asks the SDK afresh instead of reading the cache. Fails when the key manager is missing or
     * the SDK reports an error.
     */
    override fun isAeLockedAsync(): CompletableFuture<Boolean?> = getAsync(CameraKey.AE_LOCK)

    open fun setAeLockAsync(value: Boolean): CompletableFuture<Void> = setAsync(CameraKey.AE_LOCK, value)

    private val aeLockEvent: EventWithArgs<Boolean> by lazy {
        DjiKeyValueChangedEvent<Boolean>(key(CameraKey.AE_LOCK)) { it as Boolean }
    }

    override fun getAeLockChangedEvent(): EventWithArgs<Boolean> = aeLockEvent

    // endregion

    // region Focus

    override val focusMode: FocusMode?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.FOCUS_MODE), FocusMode.UNKNOWN)

    override val focusModeChangedEvent: EventWithArgs<FocusMode?> by lazy {
        DjiKeyValueChangedEvent<FocusMode?>(key(CameraKey.FOCUS_MODE)) {
            // The raw value is treated as an SDK enum and matched by name, so an unmatched mode
            // arrives as UNKNOWN.
            DjiLensValuesMapping.fromDji(it as Enum<*>, FocusMode.UNKNOWN)
        }
    }

    override fun setFocusMode(focusMode: FocusMode, callback: Lens.Callback) =
        set(CameraKey.FOCUS_MODE, DjiLensValuesMapping.toDji<SettingsDefinitions.FocusMode>(focusMode), callback)

    override val focusTarget: PointF?
        get() = value(CameraKey.FOCUS_TARGET)

    override fun setFocusTarget(target: PointF, callback: Lens.Callback) =
        set(CameraKey.FOCUS_TARGET, target, callback)

    /**
     * Comes from the camera object, not the key cache, so it does not depend on initAsyncImpl.
     */
    override val isAdjustableFocalPointCanBeChanged: Boolean
        get() = djiCamera.isAdjustableFocalPointSupported

    /**
     * False while the cache has no value, as well as when the assistant is off.
     */
    override val isFocusAssistantEnabled: Boolean
        get() = value<Boolean>(CameraKey.LENS_IS_FOCUS_ASSISTANT_WORKING) ?: false

    override fun setFocusAssistantEnabled(enabledMF: Boolean, enabledAF: Boolean, callback: Lens.Callback) =
        set(CameraKey.FOCUS_ASSISTANT_SETTINGS, FocusAssistantSettings(enabledMF, enabledAF), callback)

    override val focusRingValue: Int?
        get() = value(CameraKey.FOCUS_RING_VALUE)

    override val focusRingValueChangedEvent: EventWithArgs<Int?> by lazy {
        DjiKeyValueChangedEvent<Int?>(key(CameraKey.FOCUS_RING_VALUE)) { it as Int }
    }

    override fun setFocusRingValueAsync(value: Int): CompletableFuture<Void> = setAsync(CameraKey.FOCUS_RING_VALUE, value)

    /**
     * thenApply only changes the declared type; the SDK's value passes through unchanged.
     */
    override fun getFocusRingUpperBoundAsync(): CompletableFuture<Int> =
        getAsync<Int>(CameraKey.FOCUS_RING_VALUE_UPPER_BOUND).thenApply { it }

    /**
     * Reached through getFocusRingUpperBoundChangedEvent. Being lazy, every call returns the same
     * event.
     */
    private val focusRingUpperBoundEvent: EventWithArgs<Int?> by lazy {
        DjiKeyValueChangedEvent<Int?>(key(CameraKey.FOCUS_RING_VALUE_UPPER_BOUND)) { it as Int }
    }

    override fun getFocusRingUpperBoundChangedEvent(): EventWithArgs<Int?> = focusRingUpperBoundEvent

    // endregion

    // region Zoom

    override val isOpticalZoomSupported: Boolean
        get() = value<Boolean>(CameraKey.IS_OPTICAL_ZOOM_SUPPORTED) ?: false

    /**
     * Null until the cache holds the spec. The domain spec takes the maximum focal length first,
     * then the minimum, then the step.
     */
    override val opticalZoomSpec: OpticalZoomSpec?
        get() = value<SettingsDefinitions.OpticalZoomSpec>(CameraKey.OPTICAL_ZOOM_SPEC)?.let {
            OpticalZoomSpec(it.maxFocalLength, it.minFocalLength, it.focalLengthStep)
        }

    override val opticalZoomFocalLength: Int?
        get() = value(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH)

    override val opticalFocalLengthChangedEvent: EventWithArgs<Int> by lazy {
        DjiKeyValueChangedEvent<Int>(key(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH)) { it as Int }
    }

    override fun setOpticalZoomFocalLength(focalLength: Int, callback: Lens.Callback) =
        set(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, focalLength, callback)

    /**
     * The speed is a signed fraction of the fastest zoom (the sign follows the direction); its
     * size picks one of the SDK's seven zoom speeds.
     */
    override fun startContinuousOpticalZoom(direction: ZoomDirection, speed: Double, callback: Lens.Callback) {
        val speeds = SettingsDefinitions.ZoomSpeed.values()
        // The sign is dropped here because the direction carries it. Values above 1 are capped at
        // 1, and the fraction is scaled to the last index and rounded. With seven speeds, 0.5
        // gives 0.5 × 6 = 3.0, which is index 3, and 0.25 gives 1.5, which rounds up to 2. A speed
        // of 0 picks the first speed, and 1 or more picks the last, in the SDK's declared order.
        val index = (abs(speed).coerceAtMost(1.0) * (speeds.size - 1)).roundToInt()
        // The SDK action gets the direction first and the speed second. A direction without an SDK
        // counterpart is passed as null.
        action(
            CameraKey.START_CONTINUOUS_OPTICAL_ZOOM, callback,
            DjiLensValuesMapping.toDji<SettingsDefinitions.ZoomDirection>(direction), speeds[index]
        )
    }

    override fun stopContinuousOpticalZoom(callback: Lens.Callback) =
        action(CameraKey.STOP_CONTINUOUS_OPTICAL_ZOOM, callback)

    override val isHybridZoomSupported: Boolean
        get() = value<Boolean>(CameraKey.IS_HYBRID_ZOOM_SUPPORTED) ?: false

    override val hybridZoomSpec: HybridZoomSpec?
        get() = value<SettingsDefinitions.HybridZoomSpec>(CameraKey.HYBRID_ZOOM_SPEC)?.let {
            HybridZoomSpec(it.maxHybridFocalLength, it.minHybridFocalLength, it.focalLengthStep)
        }

    override val hybridZoomFocalLength: Int?
        get() = value(CameraKey.HYBRID_ZOOM_FOCAL_LENGTH)

    override val hybridFocalLengthChangedEvent: EventWithArgs<Int> by lazy {
        DjiKeyValueChangedEvent<Int>(key(CameraKey.HYBRID_ZOOM_FOCAL_LENGTH)) { it as Int }
    }

    override fun setHybridZoomFocalLength(focalLength: Int, callback: Lens.Callback) =
        set(CameraKey.HYBRID_ZOOM_FOCAL_LENGTH, focalLength, callback)

    override fun zoomAtTarget(target: PointF, callback: Lens.Callback) =
        action(CameraKey.TAP_ZOOM_AT_TARGET, callback, target)

    // endregion

    // region Photo and video

    override val photoAspectRatio: PhotoAspectRatio?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.PHOTO_ASPECT_RATIO), PhotoAspectRatio.UNKNOWN)

    /**
     * Unmatched SDK ratios appear as UNKNOWN entries, so two unmatched values give two UNKNOWNs in
     * the list.
     */
    override val supportedPhotoAspectRatio: List<PhotoAspectRatio>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.PHOTO_ASPECT_RATIO_RANGE), PhotoAspectRatio.UNKNOWN)

    override fun setPhotoAspectRatio(photoAspectRatio: PhotoAspectRatio, callback: Lens.Callback) =
        set(CameraKey.PHOTO_ASPECT_RATIO, DjiLensValuesMapping.toDji<SettingsDefinitions.PhotoAspectRatio>(photoAspectRatio), callback)

    override val photoFileFormat: PhotoFileFormat?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.PHOTO_FILE_FORMAT), PhotoFileFormat.UNKNOWN)

    override val supportedPhotoFileFormats: List<PhotoFileFormat>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.PHOTO_FILE_FORMAT_RANGE), PhotoFileFormat.UNKNOWN)

    override fun setPhotoFileFormat(photoFileFormat: PhotoFileFormat, callback: Lens.Callback) =
        set(CameraKey.PHOTO_FILE_FORMAT, DjiLensValuesMapping.toDji<SettingsDefinitions.PhotoFileFormat>(photoFileFormat), callback)

    override val videoResolutionAndFrameRate: ResolutionAndFrameRate?
        get() = DjiLensValuesMapping.resolutionAndFrameRate(value(CameraKey.RESOLUTION_FRAME_RATE))

    /**
     * Each SDK pair converts part by part, with an unmatched resolution or frame rate becoming
     * UNKNOWN; only null entries are dropped.
     */
    override val supportedVideoResolutionAndFrameRate: List<ResolutionAndFrameRate>
        get() = value<Array<dji.common.camera.ResolutionAndFrameRate>>(CameraKey.VIDEO_RESOLUTION_FRAME_RATE_RANGE)
            ?.mapNotNull { DjiLensValuesMapping.resolutionAndFrameRate(it) }
            ?: emptyList()

    override fun setVideoResolutionAndFrameRate(resolutionAndFrameRate: ResolutionAndFrameRate, callback: Lens.Callback) {
        // Both parts must match an SDK value by name. If either fails, null is set, and setAsync
        // turns that into an IllegalArgumentException for the callback without writing anything.
        val resolution = DjiLensValuesMapping.toDji<SettingsDefinitions.VideoResolution>(resolutionAndFrameRate.resolution)
        val frameRate = DjiLensValuesMapping.toDji<SettingsDefinitions.VideoFrameRate>(resolutionAndFrameRate.frameRate)
        set(
            CameraKey.RESOLUTION_FRAME_RATE,
            if (resolution == null || frameRate == null) null else dji.common.camera.ResolutionAndFrameRate(resolution, frameRate),
            callback
        )
    }

    override val videoFileFormat: VideoFileFormat?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.VIDEO_FILE_FORMAT), VideoFileFormat.UNKNOWN)

    override val supportedVideoFileFormats: List<VideoFileFormat>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.VIDEO_FILE_FORMAT_RANGE), VideoFileFormat.UNKNOWN)

    override fun setVideoFileFormat(videoFileFormat: VideoFileFormat, callback: Lens.Callback) =
        set(CameraKey.VIDEO_FILE_FORMAT, DjiLensValuesMapping.toDji<SettingsDefinitions.VideoFileFormat>(videoFileFormat), callback)

    override val videoStandard: VideoStandard?
        get() = DjiLensValuesMapping.fromDji(value(CameraKey.VIDEO_STANDARD), VideoStandard.UNKNOWN)

    override val supportedVideoStandards: List<VideoStandard>
        get() = DjiLensValuesMapping.listFromDji(value(CameraKey.VIDEO_STANDARD_RANGE), VideoStandard.UNKNOWN)

    override fun setVideoStandard(videoStandard: VideoStandard, callback: Lens.Callback) =
        set(CameraKey.VIDEO_STANDARD, DjiLensValuesMapping.toDji<SettingsDefinitions.VideoStandard>(videoStandard), callback)

    // endregion

    // region Display and thermal

    override val displayMode: DisplayMode?
        get() = DjiLensValuesMapping.displayMode(value(CameraKey.DISPLAY_MODE))

    /**
     * Unlike the other ranges, modes are converted with DisplayMode.fromDji instead of by name.
     */
    override val supportedDisplayModes: List<DisplayMode>
        get() = value<Array<SettingsDefinitions.DisplayMode>>(CameraKey.DISPLAY_MODE_RANGE)
            ?.map { DisplayMode.fromDji(it) }
            ?: emptyList()

    /**
     * Declared only in this class, so callers need this type to reach it. Lazy, like the other
     * events.
     */
    val displayModeChangedEvent: EventWithArgs<DisplayMode> by lazy {
        DjiKeyValueChangedEvent<DisplayMode>(key(CameraKey.DISPLAY_MODE)) {
            DisplayMode.fromDji(it as SettingsDefinitions.DisplayMode)
        }
    }

    /**
     * Uses the domain mode's own toDji, not the name-matching mapper, so it does not fail on a
     * missing name here.
     */
    override fun setDisplayModeAsync(displayMode: DisplayMode): CompletableFuture<Void> =
        setAsync(CameraKey.DISPLAY_MODE, displayMode.toDji())

    /**
     * Fixed limits, not read from the SDK: -40.0..550.0 for any lens that supports the isotherm,
     * and null otherwise.
     */
    override val isothermTemperatureRange: ClosedFloatingPointRange<Double>?
        get() = if (isIsothermSupported) ISOTHERM_MIN_CELSIUS.toDouble()..ISOTHERM_MAX_CELSIUS.toDouble() else null

    override val thermalIsothermEnabled: Boolean?
        get() = value(CameraKey.THERMAL_ISOTHERM_ENABLED)

    override fun setThermalIsothermEnabled(enabled: Boolean, callback: Lens.Callback) =
        set(CameraKey.THERMAL_ISOTHERM_ENABLED, enabled, callback)

    override fun setThermalIsothermEnabledAsync(enabled: Boolean): CompletableFuture<Void> =
        setAsync(CameraKey.THERMAL_ISOTHERM_ENABLED, enabled)

    override val thermalIsothermLowerValue: Int?
        get() = value(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE)

    override fun setThermalIsothermLowerValue(value: Int, callback: Lens.Callback) =
        set(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, value, callback)

    override fun setThermalIsothermLowerValueAsync(value: Int): CompletableFuture<Void> =
        setAsync(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, value)

    override val thermalIsothermUpperValue: Int?
        get() = value(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE)

    override fun setThermalIsothermUpperValue(value: Int, callback: Lens.Callback) =
        set(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, value, callback)

    override fun setThermalIsothermUpperValueAsync(value: Int): CompletableFuture<Void> =
        setAsync(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, value)

    /**
     * Reports the same fixed limits as isothermTemperatureRange, as integers.
     */
    override val thermalIsothermMinValue: Int?
        get() = if (isIsothermSupported) ISOTHERM_MIN_CELSIUS else null

    override val thermalIsothermMaxValue: Int?
        get() = if (isIsothermSupported) ISOTHERM_MAX_CELSIUS else null

    // endregion

    /**
     * Asks the SDK once for the lens's exposure and focus values, so that the key cache the
     * getters read is filled; keys a camera does not support just stay empty.
     */
    override fun initAsyncImpl(): CompletableFuture<Void> {
        // handle swallows each read's failure, a missing key manager included, so allOf completes
        // normally once every read has been answered. The eight reads are issued one after another
        // without waiting for each other.
        val reads = INITIAL_KEYS.map { param -> getAsync<Any>(param).handle { _, _ -> null } }
        return CompletableFuture.allOf(*reads.toTypedArray())
    }

    // region Key access

    private fun keyManager(): KeyManager? = DJISDKManager.getInstance().keyManager

    /**
     * A synchronous cache read: a missing key manager or an unknown key gives null. The cast to T
     * is unchecked at runtime because T is erased, so a value of another type fails only where it
     * is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> value(param: String): T? = keyManager()?.getValue(key(param)) as T?

    @Suppress("UNCHECKED_CAST")
    private fun <T> getAsync(param: String): CompletableFuture<T?> {
        // Completed from the SDK's callback, so stages chained without an executor run on the
        // thread the SDK calls back on.
        val result = CompletableFuture<T?>()
        val keyManager = keyManager()
            ?: return CompletableFuture.failedFuture(IllegalStateException(MSG_NO_KEY_MANAGER))
        keyManager.getValue(key(param), object : GetCallback {
            override fun onSuccess(value: Any) {
                result.complete(value as T)
            }

            override fun onFailure(djiError: DJIError) {
                // asException turns the SDK error into an exception, so callers see an ordinary
                // failed future.
                result.completeExceptionally(asException(djiError))
            }
        })
        return result
    }

    private fun setAsync(param: String, value: Any?): CompletableFuture<Void> {
        // A null value is how the mappers signal a missing SDK counterpart; it fails here before
        // the key manager is touched.
        if (value == null)
            return CompletableFuture.failedFuture(IllegalArgumentException("The value of '$param' has no SDK counterpart."))
        val result = CompletableFuture<Void>()
        val keyManager = keyManager()
            ?: return CompletableFuture.failedFuture(IllegalStateException(MSG_NO_KEY_MANAGER))
        keyManager.setValue(key(param), value, object : SetCallback {
            override fun onSuccess() {
                result.complete(null)
            }

            override fun onFailure(djiError: DJIError) {
                result.completeExceptionally(asException(djiError))
            }
        })
        return result
    }

    private fun set(param: String, value: Any?, callback: Lens.Callback) {
        // e is null on success, so the callback gets null; a failure reaches it as an Exception.
        setAsync(param, value).whenComplete { _, e -> callback.run(asCallbackError(e)) }
    }

    /**
     * The arguments follow the callback and reach the SDK action in the order given.
     */
    private fun action(param: String, callback: Lens.Callback, vararg arguments: Any?) {
        val keyManager = keyManager()
        if (keyManager == null) {
            // Reported synchronously, before this method returns.
            callback.run(IllegalStateException(MSG_NO_KEY_MANAGER))
            return
        }
        keyManager.performAction(key(param), object : ActionCallback {
            override fun onSuccess() {
                callback.run(null)
            }

            override fun onFailure(djiError: DJIError) {
                callback.run(asException(djiError))
            }
        }, *arguments)
    }

    /**
     * Passes an Exception through as is and wraps any other Throwable, such as an Error, in a new
     * Exception. Lens.Callback therefore only ever sees an Exception or null.
     */
    private fun asCallbackError(e: Throwable?): Exception? =
        if (e == null) null else e as? Exception ?: Exception(e)

    // endregion

    /**
     * Maps SDK setting values to the domain's and back. The domain enums use the SDK's value
     * names, so values are matched by name; an SDK value the domain lacks becomes the given
     * unknown value.
     */
    object DjiLensValuesMapping {

        // A null or non-enum value gives null, not unknown, so a missing value differs from an
        // unmatched one. For example, an SDK constant named X with no domain X gives unknown.
        inline fun <reified T : Enum<T>> fromDji(value: Any?, unknown: T?): T? {
            if (value !is Enum<*>)
                return null
            return enumValues<T>().firstOrNull { it.name == value.name } ?: unknown
        }

        // A missing value or a non-array gives an empty list. Each element maps through fromDji
        // and nulls are dropped, so with a null unknown, unmatched elements vanish.
        inline fun <reified T : Enum<T>> listFromDji(values: Any?, unknown: T?): List<T> {
            if (values !is Array<*>)
                return emptyList()
            return values.mapNotNull { fromDji(it, unknown) }
        }

        /**
         * Null when the SDK has no value of the same name.
         */
        inline fun <reified T : Enum<T>> toDji(value: Enum<*>): T? =
            enumValues<T>().firstOrNull { it.name == value.name }

        // Null in gives null out; any non-null mode goes through DisplayMode.fromDji.
        @JvmStatic
        fun displayMode(value: SettingsDefinitions.DisplayMode?): DisplayMode? =
            value?.let { DisplayMode.fromDji(it) }

        @JvmStatic
        fun whiteBalance(value: dji.common.camera.WhiteBalance?): WhiteBalance? {
            // A null SDK value or an unmatched preset gives null. A non-null preset can only come
            // from a non-null value, which the !! below relies on.
            val preset = fromDji<WhiteBalance.WhiteBalancePreset>(value?.whiteBalancePreset, null)
                ?: return null
            return WhiteBalance(preset, value!!.colorTemperature)
        }

        /**
         * Null when the SDK has no such preset.
         */
        @JvmStatic
        fun toDji(value: WhiteBalance): dji.common.camera.WhiteBalance? {
            // Only the preset is matched by name; the colour temperature is copied across as is.
            val preset = toDji<SettingsDefinitions.WhiteBalancePreset>(value.whiteBalancePreset)
                ?: return null
            return dji.common.camera.WhiteBalance(preset, value.colorTemperature)
        }

        @JvmStatic
        fun resolutionAndFrameRate(value: dji.common.camera.ResolutionAndFrameRate?): ResolutionAndFrameRate? {
            if (value == null)
                return null
            // Never null for a non-null input: unmatched parts become UNKNOWN, so the pair is kept
            // even if one half is unknown.
            return ResolutionAndFrameRate(
                fromDji(value.resolution, VideoResolution.UNKNOWN),
                fromDji(value.frameRate, VideoFrameRate.UNKNOWN)
            )
        }
    }

    companion object {
        private const val MSG_NO_KEY_MANAGER = "The SDK key manager is not available."

        /** Isotherm limits of the thermal lenses, in degrees Celsius. */
        const val ISOTHERM_MIN_CELSIUS = -40
        const val ISOTHERM_MAX_CELSIUS = 550

        /**
         * Read by initAsyncImpl. A key left out here stays uncached until something else reads it,
         * and its getter returns null meanwhile.
         */
        private val INITIAL_KEYS = listOf(
            CameraKey.EXPOSURE_MODE,
            CameraKey.APERTURE,
            CameraKey.SHUTTER_SPEED,
            CameraKey.ISO,
            CameraKey.EXPOSURE_COMPENSATION,
            CameraKey.WHITE_BALANCE,
            CameraKey.FOCUS_MODE,
            CameraKey.FOCUS_RING_VALUE
        )
    }
}
