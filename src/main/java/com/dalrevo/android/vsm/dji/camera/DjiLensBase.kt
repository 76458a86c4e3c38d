/*
 * Provides the shared behaviour of a DJI camera lens. Subclasses supply their own startup and the
 * focus ring's upper bound, and this base turns them into a focus ring range with a change event.
 * initAsync runs the subclass startup first, then reads both bounds and builds the focus state.
 * focusRingRange and its event read that state, so they may only be used after initAsync has
 * completed.
 */
package com.dalrevo.android.vsm.dji.camera

import com.dalrevo.android.domain.camera.Lens
import com.dalrevo.common.LazyInitBase
import com.dalrevo.common.ToFutureAdapter.Companion.asFuture
import com.dalrevo.common.await
import com.dalrevo.common.events.CompositeEventSubscription
import com.dalrevo.common.events.EventWithArgs

import dji.sdk.camera.Camera

import java8.util.concurrent.CompletableFuture

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

abstract class DjiLensBase(

    private val camera: Camera

) : LazyInitBase(), Lens {

    private lateinit var focusCapabilities: FocusCapabilities

    final override val focusRingRange: IntRange?
        get() = focusCapabilities.range

    final override val focusRingRangeChangedEvent: EventWithArgs<IntRange?>
        get() = focusCapabilities.rangeChangedEvent

    override fun isAeLockSupportedAsync(): CompletableFuture<Boolean> {
        // Support is probed by asking for the lock state. A normal completion maps to true, and
        // any exceptional completion maps to false.
        return isAeLockedAsync().handle { _, t -> t == null }
    }

    final override fun initAsync() =
            GlobalScope.launch {
                initAsyncImpl().await()

                // If reading the bounds or subscribing throws, the lens falls back to a null range
                // and a stub event. initAsync then still completes normally and range readers
                // still get a value.
                focusCapabilities = try {
                    FocusCapabilities(
                        getFocusRingLowerBound(),
                        getFocusRingUpperBound(),
                        getFocusRingUpperBoundChangedEvent()
                    )
                } catch (t: Throwable) {
                    Timber.e(t, "Failed to initialize manual focus capabilities.")
                    FocusCapabilities(
                        0,
                        null,
                        EventWithArgs.createStub<Int?>()
                    )
                }
            }.asFuture<Void>()

    private suspend fun getFocusRingUpperBound(): Int? {
        return getFocusRingUpperBoundAsync().await()
    }

    protected open suspend fun getFocusRingLowerBound(): Int {
        return 0
    }

    protected abstract fun getFocusRingUpperBoundAsync(): CompletableFuture<Int>

    protected abstract fun getFocusRingUpperBoundChangedEvent(): EventWithArgs<Int?>

    protected abstract fun initAsyncImpl(): CompletableFuture<Void>

    private class FocusCapabilities(

        private val lowerBound: Int,

        upperBound: Int?,

        upperBoundChangedEvent: EventWithArgs<Int?>

    ) {
        val raiseRangeChanged = EventWithArgs.Emitter<IntRange?>()
        val rangeChangedEvent = raiseRangeChanged.event

        val subscriptions = CompositeEventSubscription()

        // A null upper bound means there is no range. For example, bounds 0 and 100 give 0..100.
        var range = upperBound?.run {
            IntRange(lowerBound, this)
        }

        init {
            subscriptions += upperBoundChangedEvent.subscribe2 { onUpperBoundChanged(it) }
        }

        private fun onUpperBoundChanged(newValue: Int?) {
            val newRange = newValue?.run {
                IntRange(lowerBound, newValue)
            }

            // Only a real change is published. An upper bound update from 100 to 100 keeps 0..100
            // and raises nothing.
            if (newRange != range) {
                range = newRange
                raiseRangeChanged(newRange)
            }
        }
    }
}
