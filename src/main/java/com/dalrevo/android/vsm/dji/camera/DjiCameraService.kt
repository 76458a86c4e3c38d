/*
 * Keeps the set of cameras of the connected DJI product, and the chosen main camera, in step with
 * product events. Each event about a product, connection, disconnection or camera component queues
 * a product in a conflated channel. A single coroutine drains that channel and rebuilds the
 * cameras one request after another, so rebuilds never overlap. Each rebuild clears everything
 * first, then waits for each SDK camera to connect, wraps it in a model-specific type, initializes
 * it and adds it. Listeners learn of main camera changes through an event.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context
import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.vsm.dji.facade.DjiProductEvents
import com.dalrevo.android.vsm.dji.facade.DjiProductEvents.ComponentChangedEventArgs
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.events.EventWithArgs
import com.dalrevo.common.initialize
import dji.sdk.base.BaseProduct
import dji.sdk.camera.Camera.DisplayNameMavic2EnterpriseAdvancedCamera
import dji.sdk.camera.Camera.DisplayNameMavic2EnterpriseDual_IR
import dji.sdk.camera.Camera.DisplayNameMavic2EnterpriseDual_VL
import dji.sdk.camera.Camera.DisplayNameMavic2ZoomCamera
import dji.sdk.camera.Camera.DisplayNameZenmuseH20
import dji.sdk.camera.Camera.DisplayNameZenmuseH20N
import dji.sdk.camera.Camera.DisplayNameZenmuseH20T
import dji.sdk.sdkmanager.DJISDKManager
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import dji.sdk.camera.Camera as SdkCamera

class DjiCameraService(
	djiProductEvents: DjiProductEvents,
	var appContext: Context) : CameraService {

	/**
	 * Conflated, so a burst of requests collapses to the newest product, and the consumer rebuilds
	 * only from the value left in the channel.
	 */
	private val updateRequests = Channel<BaseProduct?>(Channel.CONFLATED)

	private val cameraList = CopyOnWriteArraySet<Camera>()

	private val raiseMainCameraChanged = EventWithArgs.Emitter<Camera?>()
	override val mainCameraChangedEvent = raiseMainCameraChanged.event

	override val cameras: Set<Camera>
		get() = Collections.unmodifiableSet(cameraList)

	override var mainCamera: Camera? = null
		/**
		 * The event fires only on a real change, so clearing an already null main camera stays
		 * silent.
		 */
		private set(value) {
			if (value != field) {
				field = value
				raiseMainCameraChanged(value)
			}
		}

	init {
		djiProductEvents.productChanged += RunnableWithArg(this::onProductChanged)
		djiProductEvents.productConnectedEvent += RunnableWithArg(this::onProductConnected)
		djiProductEvents.productDisconnectedEvent += Runnable(this::onProductDisconnected)
		djiProductEvents.componentChanged += RunnableWithArg(this::onComponentChanged)

		// Processes the update requests one after another.
		GlobalScope.launch {
			for (product in updateRequests) {
				updateCameras(product)
			}
		}
	}

	private fun onComponentChanged(args: ComponentChangedEventArgs) {
		// Component events carry no product, so the SDK's current product is read instead.
		if (args.key === BaseProduct.ComponentKey.CAMERA) {
			requestCamerasUpdate(DJISDKManager.getInstance().product)
		}
	}

	private fun onProductDisconnected() {
		requestCamerasUpdate(null)
	}

	private fun onProductChanged(product: BaseProduct?) {
		requestCamerasUpdate(product)
	}

	private fun onProductConnected(product: BaseProduct) {
		requestCamerasUpdate(product)
	}

	private suspend fun wrap(djiCamera: SdkCamera): Camera {
		// The type is chosen by display name, and unknown names fall back to the base DjiCamera.
		// For example, an H20T camera becomes an H20Camera.
		val camera: DjiCamera = when (djiCamera.displayName) {
			DisplayNameMavic2ZoomCamera -> DjiM2ZoomCamera(djiCamera, appContext)

			DisplayNameZenmuseH20,
			DisplayNameZenmuseH20T,
			DisplayNameZenmuseH20N -> H20Camera(djiCamera, appContext)

			DisplayNameMavic2EnterpriseAdvancedCamera -> DjiM2EACamera(djiCamera, appContext)

			DisplayNameMavic2EnterpriseDual_VL,
			DisplayNameMavic2EnterpriseDual_IR -> DjiM2EDCamera(djiCamera, appContext)

			"Zenmuse P1" -> P1Camera(djiCamera, appContext)

			else -> DjiCamera(djiCamera, appContext)
		}

		camera.initialize()
		Timber.i("Camera '%s' initialized.", camera.displayName)

		return camera
	}

	private fun requestCamerasUpdate(product: BaseProduct?) {
		GlobalScope.launch { updateRequests.send(product) }
	}

	private suspend fun updateCameras(product: BaseProduct?) {
		// Reset immediately at once.
		mainCamera = null
		cameraList.clear()

		// A null product (as on disconnect) or one without a model leaves the list empty and the
		// main camera null.
		if (product?.model == null) {
			return
		}

		product.cameras?.forEach { dc ->
			try {
				waitUntil({ dc.isConnected }, 30, 1.seconds)
				val camera = wrap(dc)
				cameraList.add(camera)
				// The main camera ends up being the last camera that initialized successfully, and
				// each success may raise the change event.
				mainCamera = camera
				Timber.d("Initialized camera of type $dc with name ${dc.displayName}")
			} catch (e: Throwable) {
				Timber.e(e, "Camera '%s' initialization failed.", dc.displayName)
			}
		}
	}

	private suspend fun waitUntil(
		condition: () -> Boolean,
		attempts: Int,
		interval: Duration) {
		require(attempts > 0) { "The 'attempts' must be greater than 0." }
		require(interval > Duration.ZERO) { "The 'interval' must be greater than 0." }

		var attempt = 1
		// With 30 attempts and a 1 s interval, the condition is checked up to 31 times with 30
		// delays in between, which is about 30 s before the WaitTimeoutException is thrown.
		while (!condition()) {
			if (attempt > attempts) {
				throw WaitTimeoutException()
			}
			delay(interval)
			attempt++
		}
	}

	private class WaitTimeoutException :
		Exception("The expected result is not received on time.")
}
