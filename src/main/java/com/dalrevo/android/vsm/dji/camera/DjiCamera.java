/*
 * Wraps one SDK camera object behind the app's Camera interface, caching its settings and
 * translating values between SDK enums and domain enums. initAsync registers SDK callbacks and
 * fires one-shot reads. Each reply sets a flag in the shared DjiCameraSettings and calls
 * onSettingsComponentInitialised, which resolves the active lens once every flag is set and then
 * completes cameraInitFutureResult. Setters send a value to the SDK and, on success, store the
 * mapped value through a private *Internal method that notifies the matching listener set. Lens
 * switching changes the SDK video stream source and raises the active-lens-changed event.
 */
package com.dalrevo.android.vsm.dji.camera;

import android.content.Context;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.LensType;
import com.dalrevo.android.domain.media.MediaManager;
import com.dalrevo.android.domain.rangefinder.CameraRangefinder;
import com.dalrevo.android.vsm.dji.camera.media.DjiCameraMediaManager;
import com.dalrevo.android.vsm.dji.camera.settings.camera.DjiCameraSettings;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.facade.DjiKeyValueChangedEvent;
import com.dalrevo.android.vsm.dji.tools.DjiToFutureAdapter;
import com.dalrevo.common.ExceptionWrapper;
import com.dalrevo.common.LateInitObjectState;
import com.dalrevo.common.LazyInit;
import com.dalrevo.common.LazyInitBase;
import com.dalrevo.common.Preconditions;
import com.dalrevo.common.events.EventWithArgs;

import dji.common.camera.CameraVideoStreamSource;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java8.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function2;

import timber.log.Timber;

/**
 * Holds the cached camera state and the listener sets that the SDK callbacks and setters update.
 * Lenses are fixed at construction, and the object counts as initialised only after both the
 * settings reads and every LazyInit lens have finished.
 */
public class DjiCamera extends LazyInitBase implements Camera
{
	/**
	 * Each listener set is guarded by synchronizing on the set itself, both when listeners are
	 * added or removed and while they are notified.
	 */
	private final Set<Camera.ValueChangeListener<Boolean>> isVideoRecordingChangeListeners = new HashSet<>();
	private final Set<Camera.ValueChangeListener<Boolean>> isShootingSinglePhotoChangeListener = new HashSet<>();
	private final Set<Camera.ValueChangeListener<Boolean>> isShootingBurstPhotoChangeListeners = new HashSet<>();
	private final Set<Camera.ValueChangeListener<Boolean>> isShootingIntervalPhotoChangeListeners = new HashSet<>();
	private final Set<Camera.ValueChangeListener<Boolean>> isStoringPhotoChangeListeners = new HashSet<>();
	private final Set<Camera.ValueChangeListener<Integer>> currentVideoRecordingTimeInSecondsChangeListeners = new HashSet<>();
	private final Set<Camera.ValueChangeListener<CameraMode>> cameraModeChangeListeners = new HashSet<>();
	private final Set<ValueChangeListener<PhotoAEBCount>> photoAebCountListeners = new HashSet<>();
	private final Set<ValueChangeListener<PhotoBurstCount>> photoBurstChangeListeners = new HashSet<>();
	private final Set<ValueChangeListener<PhotoTimeIntervalSettings>> photoTimeIntervalSettingsChangeListeners = new HashSet<>();
	/**
	 * Completed with null by onSettingsComponentInitialised once all settings flags are set and
	 * the active lens is resolved. It completes exceptionally if lens resolution fails.
	 * CompletableFuture ignores any completion after the first, so repeated init checks are
	 * harmless.
	 */
	private final CompletableFuture<Void> cameraInitFutureResult = new CompletableFuture<>();

	/**
	 * An unmodifiable view over the set built by the lens factory, and never empty (the
	 * constructor enforces this). Its size decides whether resolveActiveLensAsync reads the stream
	 * source or just returns the only lens.
	 */
	private final Set<Lens> lenses;
	/**
	 * Set by resolveActiveLensAsync during init and by setActiveLens. It stays null until one of
	 * those runs.
	 */
	private Lens currentLens;
	/**
	 * Fired by setActiveLens after the stream switch finishes, whether the switch succeeded or
	 * failed.
	 */
	private final EventWithArgs.Emitter<Lens> raiseActiveLensChanged = new EventWithArgs.Emitter<>();

	/**
	 * Shared cache of the last known values plus the per-setting "Inited" flags that
	 * calculateIsInitialised checks.
	 */
	private final DjiCameraSettings settings = new DjiCameraSettings();
	private final dji.sdk.camera.Camera djiCamera;
	private final DjiCameraMediaManager mediaManager;
	/**
	 * Time the last single-photo pulse ended, in epoch milliseconds. Starting at 0 means the first
	 * valid media file always passes the 500 ms check in the media file callback.
	 */
	private Long lastSinglePhotoShootTime = 0L;

	/**
	 * Takes the lens factory as a parameter, so a subclass can choose how lenses are built. The
	 * public constructor passes createLenses.
	 */
	protected DjiCamera(
		dji.sdk.camera.Camera djiCamera,
		Context context,
		Function2<dji.sdk.camera.Camera, Context, Set<Lens>> lensFactory) {
		if (djiCamera == null)
			throw new IllegalArgumentException("Camera can not be null");

		// The factory runs before djiCamera is stored in the field, so it must work only from its
		// arguments.
		var lenses = lensFactory.invoke(djiCamera, context);

		// Rejects both a null and an empty lens set. For example, a multi-lens camera whose
		// getLenses() returns null yields an empty set from createLenses and ends here.
		if(lenses == null || lenses.isEmpty())
			throw new IllegalArgumentException("Camera should contain at least on lens");

		this.lenses = Collections.unmodifiableSet(lenses);
		this.djiCamera = djiCamera;
		// The media manager wraps the SDK camera's own media manager and also keeps the camera for
		// its own use.
		mediaManager = new DjiCameraMediaManager(djiCamera.getMediaManager(), djiCamera);
	}

	@Override
	public EventWithArgs<Lens> getActiveLensChangedEvent() {
		return raiseActiveLensChanged.getEvent();
	}

	/**
	 * Public entry point; lenses come from createLenses.
	 */
	public DjiCamera(dji.sdk.camera.Camera djiCamera, Context context)
	{
		this(djiCamera, context, DjiCamera::createLenses);
	}

	/**
	 * Builds one LensControllingDjiLens per SDK lens when the camera reports multi-lens support,
	 * otherwise a single LensControllingDjiCamera for the whole camera. A multi-lens camera with a
	 * null lens list yields an empty set, which the constructor then rejects.
	 */
	private static Set<Lens> createLenses(dji.sdk.camera.Camera djiCamera, Context context) {
		if(djiCamera == null)
			throw new IllegalArgumentException("Camera must not be null.");

		var result = new HashSet<Lens>();

		if (djiCamera.isMultiLensCameraSupported()) {
			List<dji.sdk.camera.Lens> djiLenses = djiCamera.getLenses();
			if (djiLenses != null) {
				for (dji.sdk.camera.Lens lens : djiLenses) {
					result.add(new LensControllingDjiLens(lens, djiCamera, context));
				}
			} else {
				// Only logged here; the empty result makes the constructor throw.
				Timber.w("Lenses list is null");
			}
		}
		else {
			result.add(new LensControllingDjiCamera(djiCamera, context));
		}

		return result;
	}

	/**
	 * Starts initialising every LazyInit lens, then registers the system-state and media-file
	 * callbacks, then starts one-shot reads of stream source, camera mode, AEB count, burst count,
	 * interval settings and shoot photo mode. Every read marks its flag on success and on failure,
	 * so a failed read is only logged and never blocks init. The returned future finishes when
	 * both cameraInitFutureResult and all lens inits have completed.
	 */
	@Override
	protected CompletableFuture<Void> initAsync() {
		var lensInits = new ArrayList<CompletableFuture<Void>>(lenses.size());
		for(var lens : lenses)
			if(lens instanceof LazyInit)
				lensInits.add(((LazyInit) lens).initializeAsync());

		// Pushes the camera mode, shooting flags, storing flag and recording time into the cache,
		// and marks the related flags as initialised. This callback can fire repeatedly; each call
		// only notifies listeners whose value actually changed.
		djiCamera.setSystemStateCallback(
			systemState -> {
				settings.cameraModeInited = true;
				setCameraModeInternal(systemState.getMode());

				settings.isShootingSinglePhotoInited = true;
				setIsShootingBurstPhoto(systemState.isShootingBurstPhoto());

				settings.isShootingBurstPhotoInited = true;
				setIsShootingIntervalPhoto(systemState.isShootingIntervalPhoto());

				settings.isShootingIntervalPhotoInited = true;
				setIsStoringPhoto(systemState.isStoringPhoto());

				settings.isStoringPhotoInited = true;
				setCurrentVideoRecordingTimeInSeconds(systemState.getCurrentVideoRecordingTimeInSeconds());

				settings.currentVideoRecordingTimeInSecondsInited = true;
				setIsVideoRecording(systemState.isRecording());

				settings.isVideoRecordingInited = true;
				// The init check runs from here only while the base class reports Initializing, so
				// later state updates do not start lens resolution again.
				if(getInitState() == LateInitObjectState.Initializing)
					onSettingsComponentInitialised();
			});

		// Treats each valid media file with a non-empty name as a finished single shot and pulses
		// the single-photo flag true and then false.
		djiCamera.setMediaFileCallback(
			x ->
			{
				if (x.isValid() && !x.getFileName().isEmpty()) {
					if ((System.currentTimeMillis() - lastSinglePhotoShootTime) > 500) { // ignore files arriving within 500 ms of the last reported shot
						// The task runs directly on the callback's thread. It holds true for 500
						// ms and then records the end time, so the 500 ms window is counted from
						// when the pulse ends. Example: pulse ends at t=1500, so a file at 1800
						// (300 ms later) is ignored and a file at 2100 (600 ms later) triggers a
						// new pulse.
						Runnable task = () -> {
							setIsShootingSinglePhoto(true);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							setIsShootingSinglePhoto(false);
							lastSinglePhotoShootTime = System.currentTimeMillis();
						};
						task.run();
					}
				}
			});

		// Stores the active stream source for the settings cache. The active lens itself is
		// resolved later by resolveActiveLensAsync.
		djiCamera.getCameraVideoStreamSource(new CommonCallbacks.CompletionCallbackWith<CameraVideoStreamSource>()
		{
			@Override
			public void onSuccess(CameraVideoStreamSource cameraVideoStreamSource)
			{
				settings.activeSourceInited = true;
				settings.activeSource = cameraVideoStreamSource;
				onSettingsComponentInitialised();
			}

			@Override
			public void onFailure(DJIError djiError)
			{
				// The flag is set on failure too, so initialisation can still finish;
				// settings.activeSource then keeps its previous value.
				settings.activeSourceInited = true;
				Timber.e("An error is raised on receiving camera active source: %s", djiError.getDescription());
				onSettingsComponentInitialised();
			}
		});

		// The mode is read here as well as in the system-state callback. Whichever reply comes
		// first sets the flag, and setCameraModeInternal skips notifying when the value is
		// unchanged.
		djiCamera.getMode(new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.CameraMode>()
		{
			@Override
			public void onSuccess(SettingsDefinitions.CameraMode cameraMode)
			{
				settings.cameraModeInited = true;
				setCameraModeInternal(cameraMode);
				onSettingsComponentInitialised();
			}

			@Override
			public void onFailure(DJIError djiError)
			{
				settings.cameraModeInited = true;
				Timber.e("An error is raised on receiving cameraMode: %s", djiError.getDescription());
				onSettingsComponentInitialised();
			}
		});

		// On success the AEB count goes through setAebCountInternal, so listeners hear the first
		// known value.
		djiCamera.getPhotoAEBCount(new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoAEBCount>()
		{
			@Override
			public void onSuccess(SettingsDefinitions.PhotoAEBCount photoAEBCount)
			{
				settings.photoAEBCountInited = true;
				setAebCountInternal(photoAEBCount);
				onSettingsComponentInitialised();
			}

			@Override
			public void onFailure(DJIError djiError)
			{
				settings.photoAEBCountInited = true;
				Timber.e("An error is raised on receiving photoAEBCount: %s", djiError.getDescription());
				onSettingsComponentInitialised();
			}
		});

		// Same pattern as the AEB read, applied to the burst count.
		djiCamera.getPhotoBurstCount(new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoBurstCount>()
		{
			@Override
			public void onSuccess(SettingsDefinitions.PhotoBurstCount photoBurstCount)
			{
				settings.photoBurstCountInited = true;
				setPhotoBurstCountInternal(photoBurstCount);
				onSettingsComponentInitialised();
			}

			@Override
			public void onFailure(DJIError djiError)
			{
				settings.photoBurstCountInited = true;
				Timber.e("An error is raised on receiving photoBurstCount: %s", djiError.getDescription());
				onSettingsComponentInitialised();
			}
		});

		// Same pattern, applied to the interval capture count and interval seconds.
		djiCamera.getPhotoTimeIntervalSettings(new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoTimeIntervalSettings>()
		{
			@Override
			public void onSuccess(SettingsDefinitions.PhotoTimeIntervalSettings photoTimeIntervalSettings)
			{
				settings.photoTimeIntervalSettingsInited = true;
				setPhotoTimeIntervalSettingsInternal(photoTimeIntervalSettings);
				onSettingsComponentInitialised();
			}

			@Override
			public void onFailure(DJIError djiError)
			{
				settings.photoTimeIntervalSettingsInited = true;
				Timber.e("An error is raised on receiving photoTimeIntervalSettings: %s", djiError.getDescription());
				onSettingsComponentInitialised();
			}
		});

		// Later SHOOT_PHOTO_MODE key changes update the cache. The first value reported through
		// this path also counts as the shoot-mode init step.
		getPhotoModeChangedEvent().plusAssign(this::setPhotoModeInternal);

		// The initial read passes null on failure so that setPhotoModeInternal still marks
		// shootPhotoModeInited. Without this, a failed read would leave initialisation waiting
		// forever.
		this.getShootPhotoModeImpl().whenComplete(
			(x, e) ->
			{
				if (e == null)
					setPhotoModeInternal(x);
				else
				{
					setPhotoModeInternal(null);
					Timber.e("An error is raised on receiving shootPhotoMode: %s", e.getMessage());
				}
			});

		// Lens inits and the settings init run in parallel; a failure in either makes the combined
		// future fail.
		return CompletableFuture.allOf(
			cameraInitFutureResult,
			CompletableFuture.allOf(lensInits.toArray(new CompletableFuture[0])));
	}

	// region Lens

	protected CompletableFuture<ShootPhotoMode> getShootPhotoModeImpl() {
		// Protected so a subclass can read the shoot mode differently. The SDK enum is mapped to
		// the domain enum after the future completes.
		return DjiToFutureAdapter.getFuture(djiCamera::getShootPhotoMode)
			.thenApply(DjiCameraValueMapping::shootPhotoMode);
	}

	/**
	 * Maps a domain lens type to the SDK stream source used by switchStreamTo. Null gives null,
	 * and any type other than THERMAL, ZOOM or WIDE gives UNKNOWN.
	 */
	protected CameraVideoStreamSource sourceFromLensType(LensType lensType) {
		if(lensType == null)
			return null;

		switch (lensType) {
			case THERMAL:
				return CameraVideoStreamSource.INFRARED_THERMAL;
			case ZOOM:
				return CameraVideoStreamSource.ZOOM;
			case WIDE:
				return CameraVideoStreamSource.WIDE;
			default:
				return CameraVideoStreamSource.UNKNOWN;
		}
	}

	/**
	 * Reverse of sourceFromLensType, except that DEFAULT also maps to WIDE. This matters because
	 * resolveActiveLensAsync substitutes DEFAULT when reading the source is unsupported.
	 */
	protected LensType lensTypeFromSource(CameraVideoStreamSource source) {
		if(source == null)
			return null;

		switch (source) {
			case INFRARED_THERMAL:
				return LensType.THERMAL;
			case ZOOM:
				return LensType.ZOOM;
			case WIDE:
			case DEFAULT:
				return LensType.WIDE;
			case UNKNOWN:
			default:
				return LensType.UNKNOWN;
		}
	}

	/**
	 * The result is only used when there is more than one lens; otherwise the single lens is
	 * returned whatever the source is. Other read errors are logged and rethrown wrapped in a
	 * CompletionException, which fails the returned future.
	 */
	protected CompletableFuture<Lens> resolveActiveLensAsync() {
		return DjiToFutureAdapter.getFuture(djiCamera::getCameraVideoStreamSource)
			.exceptionally(e -> {
				// Unwrapping is needed because the adapter can deliver the cause inside a
				// CompletionException. Example: a camera without stream-source support gets
				// DEFAULT, which becomes WIDE, which selects the WIDE lens.
				if (ExceptionWrapper.unwrapCompletion(e) instanceof UnsupportedOperationException) {
					return CameraVideoStreamSource.DEFAULT;
				}
				else {
					Timber.e(e, "Camera video stream source getting failed.");
					throw ExceptionWrapper.wrapWithCompletionException(e);
				}
			})
			.thenApply(streamSource -> {
				// for multi-lens cameras -
				// receive active lens from actual video stream
				// for non-multi-lens cameras -
				// return single camera lens
				if (lenses.size() > 1) {
					// Example: lenses {WIDE, ZOOM, THERMAL} and stream source INFRARED_THERMAL
					// give type THERMAL, and the loop returns the thermal lens.
					var activeLensType = lensTypeFromSource(streamSource);
					for (var lens : lenses) {
						if (activeLensType != null && lens.getType() == activeLensType) {
							return lens;
						}
					}
					// Reached when no lens matches the stream's type, for example an UNKNOWN
					// source. This fails the returned future, and with it camera initialisation.
					throw new IllegalStateException(
						String.format("Lens with type '%s' not found.", activeLensType));
				} else {
					// The constructor guarantees the set is non-empty, so next() always has an
					// element.
					return lenses.iterator().next();
				}
			});
	}

	/**
	 * Called after every settings reply. It does nothing until calculateIsInitialised is true, and
	 * after that every call starts a new lens resolution.
	 */
	private void onSettingsComponentInitialised() {
		if (calculateIsInitialised()) {
			resolveActiveLensAsync()
					.thenAccept(lens -> {
						currentLens = lens;
						// Only the first completion changes the future; later calls reassign
						// currentLens but cannot complete it again.
						cameraInitFutureResult.complete(null);
					})
					.exceptionally(e -> {
						// The unwrapped cause goes to cameraInitFutureResult, so callers of
						// initAsync see the original exception rather than a CompletionException.
						Throwable throwable = ExceptionWrapper.unwrapCompletion(e);
						cameraInitFutureResult.completeExceptionally(throwable);
						throw ExceptionWrapper.wrapWithCompletionException(e);
					});
		}
	}

	public boolean isSingleLens() {
		return lenses.size() == 1;
	}

	@Override
	public final Set<Lens> getLenses() {
		return lenses;
	}

	/**
	 * Protected so a subclass can change how a lens becomes active. The result completes when the
	 * SDK confirms the new video stream source.
	 */
	protected CompletableFuture<Void> switchStreamTo(Lens lens) {
		return DjiToFutureAdapter.getFuture(djiCamera::setCameraVideoStreamSource, sourceFromLensType(lens.getType()));
	}

	/**
	 * An unknown lens fails at once: it is thrown when there is no callback, otherwise passed to
	 * the callback. A known lens becomes currentLens before the SDK switch completes, so
	 * getActiveLens returns it even while the switch is pending or if it fails.
	 */
	public void setActiveLens(Lens lens, Camera.Callback callback) {
		if (!lenses.contains(lens)) {
			var exception = new IllegalArgumentException(
				"There is no such lens in that camera.");
			if (callback == null)
				throw exception;
			callback.run(exception);
			return;
		}

		currentLens = lens;
		switchStreamTo(lens)
			.whenComplete((x, ex) -> {
				if (callback != null)
					callback.run((Exception) ex);
				else if (ex != null) {
					Timber.e(ex, "Unhandled exception.");
				}

				// The emitter is locked so that concurrent switch completions raise the event one
				// at a time.
				synchronized (raiseActiveLensChanged) {
					raiseActiveLensChanged.invoke(lens);
				}
			});
	}

	public Lens getActiveLens() {
		return currentLens;
	}

	/**
	 * Returns the first lens of type THERMAL, or null if there is none. With several thermal
	 * lenses, which one comes first depends on the set's iteration order.
	 */
	public Lens getThermalLens() {
		return lenses.stream()
			.filter(x -> x.getType() == LensType.THERMAL)
			.findFirst()
			.orElse(null);
	}

	// endregion

	// region Camera

	// region CameraMode

	public CameraMode getCameraMode()
	{
		// Returns null until a mode has been received, because the mapper passes null through.
		return DjiCameraValueMapping.cameraMode(settings.cameraMode);
	}

	/**
	 * The cache and listeners are updated only after the SDK reports success. An SDK error goes to
	 * the callback as a plain Exception carrying the SDK description, or is logged when there is
	 * no callback.
	 */
	public void setCameraMode(CameraMode cameraMode, Camera.Callback callback)
	{
		djiCamera.setMode(DjiCameraValueMapping.sdkCameraMode(cameraMode), djiError -> {
			if (djiError != null) {
				if (callback != null) {
					Exception error = new Exception(djiError.getDescription());
					callback.run(error);
				}
				else {
					Timber.e(DJIErrorKt.asException(djiError), "Unhandled exception.");
				}
			}
			else {
				// The SDK value is mapped again from the argument, so a domain mode without an SDK
				// counterpart is cached as UNKNOWN.
				setCameraModeInternal(DjiCameraValueMapping.sdkCameraMode(cameraMode));
				if (callback != null)
					callback.run(null);
			}
		});
	}

	public void addCameraModeChangeListener(Camera.ValueChangeListener<CameraMode> changeListener)
	{
		synchronized (cameraModeChangeListeners)
		{
			cameraModeChangeListeners.add(changeListener);
		}
	}

	public void removeCameraModeChangeListener(Camera.ValueChangeListener<CameraMode> changeListener)
	{
		synchronized (cameraModeChangeListeners)
		{
			cameraModeChangeListeners.remove(changeListener);
		}
	}

	/**
	 * Reads the mode range from the SDK capabilities on every call. A null range gives an empty
	 * list.
	 */
	public List<CameraMode> getSupportedCameraModes()
	{
		List<CameraMode> result = new ArrayList<>();

		SettingsDefinitions.CameraMode[] modes = djiCamera.getCapabilities().modeRange();
		if (modes == null) {
			return result;
		}

		for (SettingsDefinitions.CameraMode mode : modes) {
			result.add(DjiCameraValueMapping.cameraMode(mode));
		}
		return result;
	}

	// endregion CameraMode

	// region PhotoAEBCount

	public PhotoAEBCount getPhotoAEBCount()
	{
		// Null until the first read or successful set.
		return DjiCameraValueMapping.photoAEBCount(settings.photoAEBCount);
	}

	/**
	 * Same flow as setCameraMode, except that errors reach the callback through
	 * DJIErrorKt.asException.
	 */
	public void setPhotoAEBCount(PhotoAEBCount aebCount, Callback callback)
	{
		djiCamera.setPhotoAEBCount(DjiCameraValueMapping.sdkPhotoAEBCount(aebCount), djiError ->
		{
			if (djiError != null) {
				if (callback != null) {
					callback.run(DJIErrorKt.asException(djiError));
				}
				else {
					Timber.e(DJIErrorKt.asException(djiError), "Unhandled exception.");
				}
			}
			else {
				setAebCountInternal(DjiCameraValueMapping.sdkPhotoAEBCount(aebCount));
				if (callback != null)
					callback.run(null);
			}
		});
	}

	@Override
	public void addPhotoAEBCountChangeListener(ValueChangeListener<PhotoAEBCount> changeListener)
	{
		synchronized (photoAebCountListeners)
		{
			photoAebCountListeners.add(changeListener);
		}
	}

	@Override
	public void removePhotoAEBCountChangeListener(ValueChangeListener<PhotoAEBCount> changeListener)
	{
		synchronized (photoAebCountListeners)
		{
			photoAebCountListeners.remove(changeListener);
		}
	}

	// endregion

	// region PhotoBurstCount

	public PhotoBurstCount getPhotoBurstCount()
	{
		// Null until the first read or successful set.
		return DjiCameraValueMapping.photoBurstCount(settings.photoBurstCount);
	}

	/**
	 * Same success and error handling as setPhotoAEBCount.
	 */
	public void setPhotoBurstCount(PhotoBurstCount photoBurstCount, Camera.Callback callback)
	{
		djiCamera.setPhotoBurstCount(DjiCameraValueMapping.sdkPhotoBurstCount(photoBurstCount), djiError ->
		{
			if (djiError != null) {
				if (callback != null) {
					callback.run(DJIErrorKt.asException(djiError));
				}
				else {
					Timber.e(DJIErrorKt.asException(djiError), "Unhandled exception.");
				}
			}
			else {
				setPhotoBurstCountInternal(DjiCameraValueMapping.sdkPhotoBurstCount(photoBurstCount));
				if (callback != null)
					callback.run(null);
			}
		});
	}

	@Override
	public void addPhotoBurstCountChangeListener(ValueChangeListener<PhotoBurstCount> changeListener)
	{
		synchronized (photoBurstChangeListeners)
		{
			photoBurstChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removePhotoBurstCountChangeListener(ValueChangeListener<PhotoBurstCount> changeListener)
	{
		synchronized (photoBurstChangeListeners)
		{
			photoBurstChangeListeners.remove(changeListener);
		}
	}

	// endregion

	// region PhotoTimeIntervalSettings

	public PhotoTimeIntervalSettings getPhotoTimeIntervalSettings()
	{
		// Builds a new domain object from the cached SDK settings on every call, or returns null
		// while nothing is cached.
		return DjiCameraValueMapping.photoTimeIntervalSettings(settings.photoTimeIntervalSettings);
	}

	/**
	 * Same success and error handling as setPhotoAEBCount.
	 */
	public void setPhotoTimeIntervalSettings(PhotoTimeIntervalSettings newSettings, Camera.Callback callback)
	{
		djiCamera.setPhotoTimeIntervalSettings(DjiCameraValueMapping.sdkPhotoTimeIntervalSettings(newSettings), djiError ->
		{
			if (djiError != null) {
				if (callback != null) {
					callback.run(DJIErrorKt.asException(djiError));
				}
				else {
					Timber.e(DJIErrorKt.asException(djiError), "Unhandled exception.");
				}
			}
			else {
				// The cached value is a new SDK object, so setPhotoTimeIntervalSettingsInternal
				// always sees it as changed and notifies listeners.
				setPhotoTimeIntervalSettingsInternal(DjiCameraValueMapping.sdkPhotoTimeIntervalSettings(newSettings));
				if (callback != null)
					callback.run(null);
			}
		});
	}

	@Override
	public void addPhotoTimeIntervalChangeListener(ValueChangeListener<PhotoTimeIntervalSettings> changeListener)
	{
		synchronized (photoTimeIntervalSettingsChangeListeners)
		{
			photoTimeIntervalSettingsChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removePhotoTimeIntervalChangeListener(ValueChangeListener<PhotoTimeIntervalSettings> changeListener)
	{
		synchronized (photoTimeIntervalSettingsChangeListeners)
		{
			photoTimeIntervalSettingsChangeListeners.remove(changeListener);
		}
	}

	// endregion

	// region ShootPhotoMode

	public final ShootPhotoMode getShootPhotoMode()
	{
		// Null until the first shoot mode is read, and also after a failed initial read.
		return settings.shootPhotoMode;
	}

	/**
	 * Delegates to setShootPhotoModeImpl and updates the cache only on success. The completion
	 * error is handed to the callback cast to Exception.
	 */
	public final void setShootPhotoMode(ShootPhotoMode shootPhotoMode, Callback callback)
	{
		this.setShootPhotoModeImpl(shootPhotoMode)
			.whenComplete((x, ex) ->
			{
				if (ex != null) {
					if (callback != null) {
						callback.run((Exception) ex);
					}
					else {
						Timber.e(ex, "Unhandled exception.");
					}
				}
				else {
					// setPhotoModeInternal does not notify listeners; mode change notifications
					// come from photoModeChangedEvent.
					setPhotoModeInternal(shootPhotoMode);
					if (callback != null)
						callback.run(null);
				}
			});
	}

	/**
	 * Protected hook paired with getShootPhotoModeImpl; the domain mode is mapped to the SDK enum
	 * before sending.
	 */
	protected CompletableFuture<Void> setShootPhotoModeImpl(ShootPhotoMode shootPhotoMode) {
		return DjiToFutureAdapter.getFuture(djiCamera::setShootPhotoMode, DjiCameraValueMapping.sdkShootPhotoMode(shootPhotoMode));
	}

	public EventWithArgs<ShootPhotoMode> getPhotoModeChangedEvent() {
		return photoModeChangedEvent;
	}

	/**
	 * Watches the SHOOT_PHOTO_MODE key and maps each raw value to the domain enum. initAsync
	 * subscribes to it to keep settings.shootPhotoMode current.
	 */
	private final EventWithArgs<ShootPhotoMode> photoModeChangedEvent = new DjiKeyValueChangedEvent<>(
		CameraKey.create(CameraKey.SHOOT_PHOTO_MODE),
		x -> DjiCameraValueMapping.shootPhotoMode((SettingsDefinitions.ShootPhotoMode) x));

	/**
	 * Get supported shoot photo modes.
	 *
	 * @return Description of supported shoot photo modes. If no information about supported shot
	 * photo modes, then return is empty list with size - zero.
	 */
	public List<ShootPhotoMode> getSupportedShootPhotoModes()
	{
		// A null cached mode is used as the sign that no mode information is available, so the
		// range key is not read at all.
		if (settings.shootPhotoMode == null) {
			return new ArrayList<>();
		}

		KeyManager keyManager = Preconditions.checkNotNull(DJISDKManager.getInstance().getKeyManager());
		CameraKey shootPhotoModeRangeKey = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE_RANGE);
		if (shootPhotoModeRangeKey == null) {
			Timber.e("Unable get shoot photo mode. Can't create CameraKey SHOOT_PHOTO_MODE_RANGE.");
			return new ArrayList<>();
		}

		// getValue returns the key manager's current value for the key, or null when there is
		// none, which gives an empty list.
		Object photoModeRangeObject = keyManager.getValue(shootPhotoModeRangeKey);
		if (photoModeRangeObject == null) {
			return new ArrayList<>();
		}

		// The key's value is cast to an SDK ShootPhotoMode array; each entry is mapped, and
		// entries without a match become UNKNOWN.
		SettingsDefinitions.ShootPhotoMode[] photoModes = (SettingsDefinitions.ShootPhotoMode[]) photoModeRangeObject;
		List<ShootPhotoMode> result = new ArrayList<>();

		for (SettingsDefinitions.ShootPhotoMode mode : photoModes) {
			result.add(DjiCameraValueMapping.shootPhotoMode(mode));
		}
		return result;
	}

	// endregion

	// region DisplayName

	public String getDisplayName()
	{
		String displayName = djiCamera.getDisplayName();
		// A null SDK name becomes the fixed text "NO_NAME", so callers never receive null.
		return displayName == null ? "NO_NAME" : displayName;
	}

	// endregion

	// region internal initialization

	private boolean calculateIsInitialised()
	{
		// True only when all twelve flags are set. The non-short-circuit & still reads every flag,
		// which gives the same result as && here.
		return settings.cameraModeInited &
			settings.activeSourceInited &
			settings.photoAEBCountInited &
			settings.photoBurstCountInited &
			settings.shootPhotoModeInited &
			settings.photoTimeIntervalSettingsInited &
			settings.isVideoRecordingInited &
			settings.isShootingSinglePhotoInited &
			settings.isShootingBurstPhotoInited &
			settings.isShootingIntervalPhotoInited &
			settings.isStoringPhotoInited &
			settings.currentVideoRecordingTimeInSecondsInited;
	}

	// endregion

	// region Callback tools

	private void callBack(DJIError result, Callback callback) {
		// Shared completion handler for the SDK calls below. A non-null error becomes an Exception
		// carrying the SDK description, or is logged when there is no callback; success calls back
		// with null.
		if (result != null) {
			if (callback != null) {
				Exception error = new Exception(result.getDescription());
				callback.run(error);
			} else {
				Timber.e(DJIErrorKt.asException(result), "Unhandled exception.");
			}
		}
		else {
			if (callback != null)
				callback.run(null);
		}
	}
	// endregion

	// region StartShootPhoto

	@Override
	public void startShootPhoto(Callback callback)
	{
		// The SDK result goes straight to the callback. Cached state changes only through the
		// system-state and media-file callbacks.
		djiCamera.startShootPhoto(djiError -> callBack(djiError, callback));
	}

	@Override
	public void stopShootPhoto(Callback callback) {
		djiCamera.stopShootPhoto(djiError -> callBack(djiError, callback));
	}

	// endregion

	// region StartRecordVideo

	@Override
	public void startRecordVideo(Callback callback)
	{
		// The recording flag and recording time update later through the system-state callback,
		// not here.
		djiCamera.startRecordVideo(djiError -> callBack(djiError, callback));
	}

	@Override
	public void stopRecordVideo(Callback callback)
	{
		djiCamera.stopRecordVideo(djiError -> callBack(djiError, callback));
	}

	// endregion

	// region VideoRecording

	public Boolean isVideoRecording()
	{
		// Null until the first system-state update arrives.
		return settings.isVideoRecording;
	}

	/**
	 * The first value always notifies, because the cache starts null. Later calls notify only on a
	 * real change.
	 */
	private void setIsVideoRecording(boolean isVideoRecording)
	{
		if (settings.isVideoRecording != null && isVideoRecording == settings.isVideoRecording)
			return;

		settings.isVideoRecording = isVideoRecording;
		// Listeners run on the caller's thread while the set's lock is held. Changing this same
		// set from inside run changes the HashSet during iteration, which makes the iterator throw
		// ConcurrentModificationException.
		synchronized (isVideoRecordingChangeListeners)
		{
			for (Camera.ValueChangeListener<Boolean> changeListener : isVideoRecordingChangeListeners)
				changeListener.run(isVideoRecording);
		}
	}


	public void addVideoRecordingChangeListener(Camera.ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isVideoRecordingChangeListeners)
		{
			isVideoRecordingChangeListeners.add(changeListener);
		}
	}

	public void removeVideoRecordingChangeListener(Camera.ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isVideoRecordingChangeListeners)
		{
			if (isVideoRecordingChangeListeners.contains(changeListener))
			{
				isVideoRecordingChangeListeners.remove(changeListener);
			}
		}
	}

	// endregion

	// region ShootingPhoto

	public Boolean isShootingSinglePhoto()
	{
		return settings.isShootingSinglePhoto;
	}

	/**
	 * Driven only by the media-file pulse. Same null-first and change-only rule as
	 * setIsVideoRecording.
	 */
	private void setIsShootingSinglePhoto(boolean isShootingPhoto)
	{
		if (settings.isShootingSinglePhoto != null && isShootingPhoto == settings.isShootingSinglePhoto)
			return;

		settings.isShootingSinglePhoto = isShootingPhoto;
		synchronized (isShootingSinglePhotoChangeListener)
		{
			for (Camera.ValueChangeListener<Boolean> changeListener : isShootingSinglePhotoChangeListener)
				changeListener.run(isShootingPhoto);
		}
	}

	@Override
	public void addShootingSinglePhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingSinglePhotoChangeListener)
		{
			isShootingSinglePhotoChangeListener.add(changeListener);
		}
	}

	@Override
	public void removeShootingSinglePhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingSinglePhotoChangeListener)
		{
			if (isShootingSinglePhotoChangeListener.contains(changeListener))
			{
				isShootingSinglePhotoChangeListener.remove(changeListener);
			}
		}
	}

	// endregion

	// region ShootingBurstPhoto

	public Boolean isShootingBurstPhoto()
	{
		return settings.isShootingBurstPhoto;
	}

	private void setIsShootingBurstPhoto(boolean isShootingPhoto)
	{
		if (settings.isShootingBurstPhoto != null && isShootingPhoto == settings.isShootingBurstPhoto)
			return;

		settings.isShootingBurstPhoto = isShootingPhoto;
		synchronized (isShootingBurstPhotoChangeListeners)
		{
			for (Camera.ValueChangeListener<Boolean> changeListener : isShootingBurstPhotoChangeListeners)
				changeListener.run(isShootingPhoto);
		}
	}

	@Override
	public void addShootingBurstPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingBurstPhotoChangeListeners)
		{
			isShootingBurstPhotoChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removeShootingBurstPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingBurstPhotoChangeListeners)
		{
			if (isShootingBurstPhotoChangeListeners.contains(changeListener))
			{
				isShootingBurstPhotoChangeListeners.remove(changeListener);
			}
		}
	}

	// endregion

	// region ShootingIntervalPhoto

	@Override
	public Boolean isShootingIntervalPhoto()
	{
		return settings.isShootingIntervalPhoto;
	}

	private void setIsShootingIntervalPhoto(boolean isShootingPhoto)
	{
		if (settings.isShootingIntervalPhoto != null && isShootingPhoto == settings.isShootingIntervalPhoto)
			return;

		settings.isShootingIntervalPhoto = isShootingPhoto;
		synchronized (isShootingIntervalPhotoChangeListeners)
		{
			for (Camera.ValueChangeListener<Boolean> changeListener : isShootingIntervalPhotoChangeListeners)
				changeListener.run(isShootingPhoto);
		}
	}

	@Override
	public void addShootingIntervalPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingIntervalPhotoChangeListeners)
		{
			isShootingIntervalPhotoChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removeShootingIntervalPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isShootingIntervalPhotoChangeListeners)
		{
			if (isShootingIntervalPhotoChangeListeners.contains(changeListener))
			{
				isShootingIntervalPhotoChangeListeners.remove(changeListener);
			}
		}
	}

	// endregion

	// region StoringPhoto

	public Boolean isStoringPhoto()
	{
		return settings.isStoringPhoto;
	}

	private void setIsStoringPhoto(boolean isStoringPhoto)
	{
		if (settings.isStoringPhoto != null && isStoringPhoto == settings.isStoringPhoto)
			return;

		settings.isStoringPhoto = isStoringPhoto;
		synchronized (isStoringPhotoChangeListeners)
		{
			for (Camera.ValueChangeListener<Boolean> changeListener : isStoringPhotoChangeListeners)
				changeListener.run(isStoringPhoto);
		}
	}

	@Override
	public void addStoringPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isStoringPhotoChangeListeners)
		{
			isStoringPhotoChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removeStoringPhotoChangeListener(ValueChangeListener<Boolean> changeListener)
	{
		synchronized (isStoringPhotoChangeListeners)
		{
			if (isStoringPhotoChangeListeners.contains(changeListener))
			{
				isStoringPhotoChangeListeners.remove(changeListener);
			}
		}
	}

	// endregion

	// region CurrentVideoRecordingTimeInSeconds

	public Integer getCurrentVideoRecordingTimeInSeconds()
	{
		return settings.currentVideoRecordingTimeInSeconds;
	}

	/**
	 * Same null-first and change-only rule; for example, a ticking recording time notifies once
	 * per new second value.
	 */
	private void setCurrentVideoRecordingTimeInSeconds(int newValue)
	{
		if (settings.currentVideoRecordingTimeInSeconds != null &&
			newValue == settings.currentVideoRecordingTimeInSeconds)
			return;

		settings.currentVideoRecordingTimeInSeconds = newValue;
		synchronized (currentVideoRecordingTimeInSecondsChangeListeners)
		{
			for (Camera.ValueChangeListener<Integer> changeListener : currentVideoRecordingTimeInSecondsChangeListeners)
				changeListener.run(newValue);
		}
	}

	@Override
	public void addCurrentVideoRecordingTimeInSecondsChangeListener(ValueChangeListener<Integer> changeListener)
	{
		synchronized (currentVideoRecordingTimeInSecondsChangeListeners)
		{
			currentVideoRecordingTimeInSecondsChangeListeners.add(changeListener);
		}
	}

	@Override
	public void removeCurrentVideoRecordingTimeInSecondsChangeListener(ValueChangeListener<Integer> changeListener)
	{
		synchronized (currentVideoRecordingTimeInSecondsChangeListeners)
		{
			if (currentVideoRecordingTimeInSecondsChangeListeners.contains(changeListener))
			{
				currentVideoRecordingTimeInSecondsChangeListeners.remove(changeListener);
			}
		}
	}

	// endregion

	@Override
	public MediaManager getMediaManager()
	{
		// The media manager is created in the constructor and is the same instance on every call.
		return mediaManager;
	}

	@Override
	public void setXmpInformation(String customInformation, Camera.Callback callback)
	{
		// The custom text is sent to the SDK as is, with completion handled by callBack.
		djiCamera.setMediaFileCustomInformation(customInformation,
			djiError -> callBack(djiError, callback));
	}

	// endregion

	// region Private methods

	private void setCameraModeInternal(SettingsDefinitions.CameraMode cameraMode)
	{
		// Enum values are compared by identity, so a repeat of the same mode, or null when nothing
		// is cached, returns without notifying.
		if (settings.cameraMode == cameraMode)
			return;

		settings.cameraMode = cameraMode;
		synchronized (cameraModeChangeListeners)
		{
			for (Camera.ValueChangeListener<CameraMode> changeListener : cameraModeChangeListeners)
				changeListener.run(DjiCameraValueMapping.cameraMode(cameraMode));
		}
	}

	/**
	 * Same change-only rule as setCameraModeInternal, notifying with the mapped domain value.
	 */
	private void setAebCountInternal(SettingsDefinitions.PhotoAEBCount photoAEBCount)
	{
		if (settings.photoAEBCount == photoAEBCount)
			return;

		settings.photoAEBCount = photoAEBCount;
		synchronized (photoAebCountListeners)
		{
			for (Camera.ValueChangeListener<PhotoAEBCount> changeListener : photoAebCountListeners)
				changeListener.run(DjiCameraValueMapping.photoAEBCount(photoAEBCount));
		}
	}


	private void setPhotoBurstCountInternal(SettingsDefinitions.PhotoBurstCount photoBurstCount)
	{
		if (settings.photoBurstCount == photoBurstCount)
			return;

		settings.photoBurstCount = photoBurstCount;
		synchronized (photoBurstChangeListeners)
		{
			for (Camera.ValueChangeListener<PhotoBurstCount> changeListener : photoBurstChangeListeners)
				changeListener.run(DjiCameraValueMapping.photoBurstCount(photoBurstCount));
		}
	}

	private void setPhotoTimeIntervalSettingsInternal(SettingsDefinitions.PhotoTimeIntervalSettings photoTimeIntervalSettings)
	{
		// Settings objects are compared by reference, so a new object with equal fields still
		// counts as a change and notifies.
		if (settings.photoTimeIntervalSettings == photoTimeIntervalSettings)
			return;

		settings.photoTimeIntervalSettings = photoTimeIntervalSettings;
		synchronized (photoTimeIntervalSettingsChangeListeners)
		{
			for (Camera.ValueChangeListener<PhotoTimeIntervalSettings> changeListener : photoTimeIntervalSettingsChangeListeners)
				changeListener.run(DjiCameraValueMapping.photoTimeIntervalSettings(photoTimeIntervalSettings));
		}
	}

	/**
	 * Updates the cached shoot mode but notifies no listeners. Its main effect on first use is to
	 * set shootPhotoModeInited and run the init check, even when the value is null or unchanged.
	 */
	private void setPhotoModeInternal(ShootPhotoMode shootPhotoMode)
	{
		// Covers the case where the first report equals the cached value, including null on a
		// failed read; that report must still count as the init step.
		if (settings.shootPhotoMode == shootPhotoMode)
		{
			if (!settings.shootPhotoModeInited)
			{
				settings.shootPhotoModeInited = true;
				onSettingsComponentInitialised();
			}

			return;
		}

		settings.shootPhotoMode = shootPhotoMode;
		if (!settings.shootPhotoModeInited)
		{
			settings.shootPhotoModeInited = true;
			onSettingsComponentInitialised();
		}
	}

	// endregion

	public boolean isThermal() {
		// True when at least one lens has type THERMAL.
		return lenses.stream()
			.anyMatch(x -> x.getType() == LensType.THERMAL);
	}

	@Override
	public CameraRangefinder getRangefinder() {
		// This camera has no rangefinder, so the result is always null.
		return null;
	}

	// region Mapping values

	private static class DjiCameraValueMapping
	{
		/**
		 * Null maps to null; any domain mode without a case below maps to the SDK's UNKNOWN.
		 */
		private static SettingsDefinitions.CameraMode sdkCameraMode(CameraMode cameraMode) {
			if (cameraMode == null)
				return null;
			switch (cameraMode) {
				case SHOOT_PHOTO:
					return SettingsDefinitions.CameraMode.SHOOT_PHOTO;
				case RECORD_VIDEO:
					return SettingsDefinitions.CameraMode.RECORD_VIDEO;
				case BROADCAST:
					return SettingsDefinitions.CameraMode.BROADCAST;
				case PLAYBACK:
					return SettingsDefinitions.CameraMode.PLAYBACK;
				case MEDIA_DOWNLOAD:
					return SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD;
			}
			// Also reached for UNKNOWN itself and for any value added to the domain enum without a
			// matching case.
			return SettingsDefinitions.CameraMode.UNKNOWN;
		}

		/**
		 * SDK modes outside the five listed, such as its UNKNOWN, map to the domain UNKNOWN.
		 */
		private static CameraMode cameraMode(SettingsDefinitions.CameraMode cameraMode) {
			if (cameraMode == null)
				return null;
			switch (cameraMode) {
				case SHOOT_PHOTO:
					return CameraMode.SHOOT_PHOTO;
				case RECORD_VIDEO:
					return CameraMode.RECORD_VIDEO;
				case BROADCAST:
					return CameraMode.BROADCAST;
				case PLAYBACK:
					return CameraMode.PLAYBACK;
				case MEDIA_DOWNLOAD:
					return CameraMode.MEDIA_DOWNLOAD;
			}
			return CameraMode.UNKNOWN;
		}

		/**
		 * The AEB mappers and burst mappers follow the same pattern: null passes through and
		 * unmatched values become UNKNOWN.
		 */
		private static SettingsDefinitions.PhotoAEBCount sdkPhotoAEBCount(PhotoAEBCount photoAEBCount) {
			if (photoAEBCount == null)
				return null;
			switch (photoAEBCount) {
				case AEB_COUNT_3:
					return SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3;
				case AEB_COUNT_5:
					return SettingsDefinitions.PhotoAEBCount.AEB_COUNT_5;
				case AEB_COUNT_7:
					return SettingsDefinitions.PhotoAEBCount.AEB_COUNT_7;
			}
			return SettingsDefinitions.PhotoAEBCount.UNKNOWN;
		}

		private static PhotoAEBCount photoAEBCount(SettingsDefinitions.PhotoAEBCount photoAEBCount) {
			if (photoAEBCount == null)
				return null;
			switch (photoAEBCount) {
				case AEB_COUNT_3:
					return PhotoAEBCount.AEB_COUNT_3;
				case AEB_COUNT_5:
					return PhotoAEBCount.AEB_COUNT_5;
				case AEB_COUNT_7:
					return PhotoAEBCount.AEB_COUNT_7;
			}
			return PhotoAEBCount.UNKNOWN;
		}

		private static SettingsDefinitions.PhotoBurstCount sdkPhotoBurstCount(PhotoBurstCount photoBurstCount) {
			if (photoBurstCount == null)
				return null;
			switch (photoBurstCount) {
				case BURST_COUNT_2:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_2;
				case BURST_COUNT_3:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_3;
				case BURST_COUNT_5:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_5;
				case BURST_COUNT_7:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_7;
				case BURST_COUNT_10:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_10;
				case BURST_COUNT_14:
					return SettingsDefinitions.PhotoBurstCount.BURST_COUNT_14;
				case CONTINUOUS:
					return SettingsDefinitions.PhotoBurstCount.CONTINUOUS;
			}
			return SettingsDefinitions.PhotoBurstCount.UNKNOWN;
		}

		private static PhotoBurstCount photoBurstCount(SettingsDefinitions.PhotoBurstCount photoBurstCount) {
			if (photoBurstCount == null)
				return null;
			switch (photoBurstCount) {
				case BURST_COUNT_2:
					return PhotoBurstCount.BURST_COUNT_2;
				case BURST_COUNT_3:
					return PhotoBurstCount.BURST_COUNT_3;
				case BURST_COUNT_5:
					return PhotoBurstCount.BURST_COUNT_5;
				case BURST_COUNT_7:
					return PhotoBurstCount.BURST_COUNT_7;
				case BURST_COUNT_10:
					return PhotoBurstCount.BURST_COUNT_10;
				case BURST_COUNT_14:
					return PhotoBurstCount.BURST_COUNT_14;
				case CONTINUOUS:
					return PhotoBurstCount.CONTINUOUS;
			}
			return PhotoBurstCount.UNKNOWN;
		}

		private static SettingsDefinitions.PhotoTimeIntervalSettings sdkPhotoTimeIntervalSettings(PhotoTimeIntervalSettings photoTimeIntervalSettings) {
			if (photoTimeIntervalSettings == null)
				return null;
			// Copies only the capture count and interval seconds; the reverse mapper below copies
			// the same two fields.
			return new SettingsDefinitions.PhotoTimeIntervalSettings(
				photoTimeIntervalSettings.getCaptureCount(),
				photoTimeIntervalSettings.getTimeIntervalInSeconds());
		}

		private static PhotoTimeIntervalSettings photoTimeIntervalSettings(SettingsDefinitions.PhotoTimeIntervalSettings photoTimeIntervalSettings) {
			if (photoTimeIntervalSettings == null)
				return null;
			return new PhotoTimeIntervalSettings(
				photoTimeIntervalSettings.getCaptureCount(),
				photoTimeIntervalSettings.getTimeIntervalInSeconds());
		}

		/**
		 * Both shoot-mode mappers cover the same thirteen modes, so any listed value survives a
		 * round trip. Anything else becomes UNKNOWN.
		 */
		private static SettingsDefinitions.ShootPhotoMode sdkShootPhotoMode(ShootPhotoMode shootPhotoMode) {
			if (shootPhotoMode == null)
				return null;
			switch (shootPhotoMode) {
				case SINGLE:
					return SettingsDefinitions.ShootPhotoMode.SINGLE;
				case HDR:
					return SettingsDefinitions.ShootPhotoMode.HDR;
				case BURST:
					return SettingsDefinitions.ShootPhotoMode.BURST;
				case AEB:
					return SettingsDefinitions.ShootPhotoMode.AEB;
				case INTERVAL:
					return SettingsDefinitions.ShootPhotoMode.INTERVAL;
				case TIME_LAPSE:
					return SettingsDefinitions.ShootPhotoMode.TIME_LAPSE;
				case PANORAMA:
					return SettingsDefinitions.ShootPhotoMode.PANORAMA;
				case RAW_BURST:
					return SettingsDefinitions.ShootPhotoMode.RAW_BURST;
				case SHALLOW_FOCUS:
					return SettingsDefinitions.ShootPhotoMode.SHALLOW_FOCUS;
				case EHDR:
					return SettingsDefinitions.ShootPhotoMode.EHDR;
				case HYPER_LIGHT:
					return SettingsDefinitions.ShootPhotoMode.HYPER_LIGHT;
				case HYPER_LAPSE:
					return SettingsDefinitions.ShootPhotoMode.HYPER_LAPSE;
				case SUPER_RESOLUTION:
					return SettingsDefinitions.ShootPhotoMode.SUPER_RESOLUTION;
			}
			return SettingsDefinitions.ShootPhotoMode.UNKNOWN;
		}

		private static ShootPhotoMode shootPhotoMode(SettingsDefinitions.ShootPhotoMode shootPhotoMode) {
			if (shootPhotoMode == null)
				return null;
			switch (shootPhotoMode) {
				case SINGLE:
					return ShootPhotoMode.SINGLE;
				case HDR:
					return ShootPhotoMode.HDR;
				case BURST:
					return ShootPhotoMode.BURST;
				case AEB:
					return ShootPhotoMode.AEB;
				case INTERVAL:
					return ShootPhotoMode.INTERVAL;
				case TIME_LAPSE:
					return ShootPhotoMode.TIME_LAPSE;
				case PANORAMA:
					return ShootPhotoMode.PANORAMA;
				case RAW_BURST:
					return ShootPhotoMode.RAW_BURST;
				case SHALLOW_FOCUS:
					return ShootPhotoMode.SHALLOW_FOCUS;
				case EHDR:
					return ShootPhotoMode.EHDR;
				case HYPER_LIGHT:
					return ShootPhotoMode.HYPER_LIGHT;
				case HYPER_LAPSE:
					return ShootPhotoMode.HYPER_LAPSE;
				case SUPER_RESOLUTION:
					return ShootPhotoMode.SUPER_RESOLUTION;
			}
			return ShootPhotoMode.UNKNOWN;
		}
	}

	// endregion
}
