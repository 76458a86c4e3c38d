package com.dalrevo.android.vsm.dji.facade

import dji.common.camera.SettingsDefinitions
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.camera.Camera
import dji.sdk.camera.Lens
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * A camera is ready to be wrapped once it is connected and has reported its name, which tells
 * its type.
 */
fun isInitialized(camera: Camera): Boolean = camera.isConnected && camera.displayName != null

/**
 * Reads the lens's display mode, suspending until the SDK answers. An SDK error is thrown as an
 * exception.
 */
suspend fun Lens.getDisplayMode(): SettingsDefinitions.DisplayMode = suspendCoroutine { continuation ->
    getDisplayMode(object : CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.DisplayMode> {
        override fun onSuccess(value: SettingsDefinitions.DisplayMode) {
            continuation.resume(value)
        }

        // The SDK must answer exactly once: a second resume of the same continuation throws
        // IllegalStateException, and with no answer the caller stays suspended, as
        // suspendCoroutine has no timeout.
        override fun onFailure(djiError: DJIError) {
            continuation.resumeWithException(asException(djiError))
        }
    })
}
