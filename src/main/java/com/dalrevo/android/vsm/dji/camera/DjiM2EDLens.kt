/*
 * Controls a DJI camera lens that has no auto-exposure lock. The support query completes with
 * false, while reading or setting the lock returns a future that has already failed with
 * UnsupportedOperationException. Callers that check support first avoid those failures.
 */
package com.dalrevo.android.vsm.dji.camera

import android.content.Context

import com.dalrevo.common.events.EventWithArgs

import dji.sdk.camera.Camera as DjiSdkCamera

import java8.util.concurrent.CompletableFuture

class DjiM2EDLens(djiCamera: DjiSdkCamera, context: Context) : LensControllingDjiCamera(djiCamera, context) {
    companion object {
        const val MSG_AE_LOCK_UNSUPPORTED = "AE lock is not supported for this drone."
    }

    /**
     * Created once, so each call to getAeLockChangedEvent returns this same stub, which nothing
     * here ever raises.
     */
    private val aeLockChangedEventStub = EventWithArgs.createStub<Boolean>()

    override fun isAeLockSupportedAsync(): CompletableFuture<Boolean> = CompletableFuture.completedFuture(false)

    /**
     * Failure is delivered through the future's exceptional completion rather than thrown, so
     * callers see it only when they join or chain on the result.
     */
    override fun isAeLockedAsync(): CompletableFuture<Boolean?> =
        CompletableFuture.failedFuture(
            UnsupportedOperationException(MSG_AE_LOCK_UNSUPPORTED)
        )

    override fun setAeLockAsync(value: Boolean): CompletableFuture<Void> =
        CompletableFuture.failedFuture(
            UnsupportedOperationException(MSG_AE_LOCK_UNSUPPORTED)
        )

    override fun getAeLockChangedEvent(): EventWithArgs<Boolean> = aeLockChangedEventStub
}
