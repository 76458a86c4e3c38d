/*
 * Tracks the service's main camera and that camera's active lens, and publishes an event on every
 * lens change and an event when the lens's auto-exposure lock state changes. Subscriptions chain:
 * enable listens to the service, each camera change re-subscribes to that camera's lens changes,
 * and each lens change re-subscribes to the lens's AE lock events and starts an asynchronous read
 * of its current state. A stored last value and a generation counter, shared by the push and async
 * callbacks, drop duplicate and stale results.
 */
package com.dalrevo.android.domain.facade;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.common.ExceptionWrapper;
import com.dalrevo.common.events.EventSubscription;
import com.dalrevo.common.events.EventWithArgs;

import timber.log.Timber;

public final class CameraObserver {
    /**
     * No-op placeholder, so each unsubscribe call can be made unconditionally, before any real
     * subscription exists or after a camera or lens goes away.
     */
    private final EventSubscription NO_SUBSCRIPTION = (() -> {});
    private EventSubscription cameraSubscription = NO_SUBSCRIPTION;
    private EventSubscription lensSubscription = NO_SUBSCRIPTION;
    private EventSubscription cameraServiceSubscription = NO_SUBSCRIPTION;
    private final CameraService cameraService;

    /**
     * Last AE lock value raised; null means unknown or unsupported. Compared before raising, so
     * listeners hear only changes.
     */
    private Boolean latestIsAeLockedValue = null;
    /**
     * Bumped on every lens change and on disable; an async AE query applies its result only if the
     * counter still equals the value captured when the query started.
     */
    private int aeLockQueryGeneration = 0;
    private final EventWithArgs.Emitter<Boolean> raiseAeLockedChanged = new EventWithArgs.Emitter<>();
    public final EventWithArgs<Boolean> aeLockedChangedEvent = raiseAeLockedChanged.getEvent();

    private final EventWithArgs.Emitter<ActiveLensChangedEventArgs> raiseActiveLensChanged = new EventWithArgs.Emitter<>();
    public final EventWithArgs<ActiveLensChangedEventArgs> activeLensChangedEvent = raiseActiveLensChanged.getEvent();

    public CameraObserver(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public void enable() {
        cameraServiceSubscription = cameraService.getMainCameraChangedEvent()
                .subscribe2(this::onMainCameraChanged);

        // Feeds a camera that is already set through the same path as a change event, because
        // subscribing alone does not report it.
        final Camera camera = cameraService.getMainCamera();
        if (camera != null) {
            onMainCameraChanged(camera);
        }
    }

    public void disable() {
        lensSubscription.unsubscribe();
        cameraSubscription.unsubscribe();
        cameraServiceSubscription.unsubscribe();
        // Invalidates any AE query still in flight, so its late result cannot raise an event after
        // disabling; no null event is raised here.
        aeLockQueryGeneration++;
        latestIsAeLockedValue = null;
    }

    private void onMainCameraChanged(Camera camera) {
        cameraSubscription.unsubscribe();
        if (camera != null) {
            cameraSubscription = camera.getActiveLensChangedEvent()
                    .subscribe2((lens) -> onActiveLensChanged(camera, lens));
            onActiveLensChanged(camera, camera.getActiveLens());
        } else {
            cameraSubscription = NO_SUBSCRIPTION;
            onActiveLensChanged(null, null);
        }
    }

    private void onActiveLensChanged(Camera camera, Lens activeLens) {
        lensSubscription.unsubscribe();
        final int generation = ++aeLockQueryGeneration;
        if (activeLens != null) {
            lensSubscription = activeLens.getAeLockChangedEvent()
                    .subscribe2((isAeLocked) -> {
                        // This push path shares the duplicate check but not the generation check;
                        // events from an old lens are stopped instead by the unsubscribe at the
                        // start of this method.
                        if (latestIsAeLockedValue != isAeLocked) {
                            latestIsAeLockedValue = isAeLocked;
                            raiseAeLockedChanged.invoke(latestIsAeLockedValue);
                        }
                    });
            activeLens.isAeLockedAsync()
                    .thenAccept((isAeLocked) -> {
                        if (generation != aeLockQueryGeneration) {
                            return;
                        }
                        if (latestIsAeLockedValue != isAeLocked) {
                            latestIsAeLockedValue = isAeLocked;
                            raiseAeLockedChanged.invoke(latestIsAeLockedValue);
                        }
                    }).exceptionally((t) -> {
                // Example: lens A starts a query with generation 3, then a switch to lens B makes
                // it 4; A's late answer or failure sees 3 != 4 and is ignored.
                if (generation != aeLockQueryGeneration) {
                    return null;
                }
                final Throwable cause = ExceptionWrapper.unwrapCompletion(t);
                // Unsupported means the lens offers no AE lock state, so the value is cleared to
                // null and raised once; any other failure is only logged and the last value is
                // kept.
                if (cause instanceof UnsupportedOperationException) {
                    if (latestIsAeLockedValue != null) {
                        latestIsAeLockedValue = null;
                        raiseAeLockedChanged.invoke(null);
                    }
                } else {
                    Timber.e(cause, "AE lock state getting failed.");
                }
                return null;
            });
        } else {
            lensSubscription = NO_SUBSCRIPTION;
            // With no lens, null is raised even if the value was already null.
            latestIsAeLockedValue = null;
            raiseAeLockedChanged.invoke(null);
        }
        // Raised on every call, including when camera and lens are both null, and after the AE
        // handling above.
        raiseActiveLensChanged.invoke(new ActiveLensChangedEventArgs(camera, activeLens));
    }

    public static class ActiveLensChangedEventArgs {
        public final Camera lensOwner;
        public final Lens activeLens;

        private ActiveLensChangedEventArgs(Camera lensOwner, Lens activeLens) {
            this.lensOwner = lensOwner;
            this.activeLens = activeLens;
        }
    }
}
