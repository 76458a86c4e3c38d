/*
 * Shows a seek bar for the active lens's manual focus ring, and hides the fragment's root view
 * whenever there is no lens or the lens is not in manual focus mode. The camera service arrives
 * through setCameraService, which completes a future. onStart then builds the bar and, once that
 * future is done, enables the active-lens observer and loads the main camera's active lens.
 * LensObserver forwards the lens's range, mode and value events to handlers that update the bar on
 * the UI thread, while user drags are queued as async focus-ring writes. FocusSeekBarObserver
 * timestamps user drags so that lens value reports don't move the thumb while the user is dragging
 * it. onStop drops the lens and seek-bar subscriptions, but the active-lens subscription made in
 * the constructor lasts until onDestroy.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.domain.facade.ActiveLensObserver;
import com.dalrevo.android.shared.ui.SeekBarFacade;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.common.AsyncCallBufferedQueue;
import com.dalrevo.common.ExceptionWrapper;
import com.dalrevo.common.Preconditions;
import com.dalrevo.common.events.CompositeEventSubscription;

import java8.util.concurrent.CompletableFuture;

import kotlin.ranges.IntRange;

import timber.log.Timber;

public class ManualFocusControlFragment extends Fragment {
    /**
     * Initial range for a freshly built bar, kept until a manual-focus lens supplies its own range
     * through setRange.
     */
    private static final IntRange ZERO_RANGE = new IntRange(0, 0);

    /**
     * Desired visibility; updateVisibility reads it later inside a UI-thread runnable, so when
     * hide and show race, the value current at run time wins.
     */
    private boolean isVisible;
    private SeekBarFacade focusSeekBar;
    private final LensObserver lensObserver = new LensObserver();
    private final FocusSeekBarObserver focusSeekBarObserver = new FocusSeekBarObserver();
    private final ActiveLensObserver activeLensObserver = new ActiveLensObserver();

    private final CompositeEventSubscription activeLensObserverSubscription = new CompositeEventSubscription();
    private final AsyncCallBufferedQueue setFocusCalls = new AsyncCallBufferedQueue();

    /**
     * Subscribes once per instance, so the handler outlives onStop; only onDestroy removes it,
     * while the observer itself is enabled in onStart and disabled in onStop.
     */
    public ManualFocusControlFragment() {
        activeLensObserverSubscription.plusAssign(
                activeLensObserver.getActiveLensChangedEvent().subscribe2(this::onActiveLensChanged));
    }

    /**
     * A second setCameraService call does nothing, since CompletableFuture.complete ignores values
     * after the first.
     */
    private final CompletableFuture<CameraService> cameraServiceFuture = new CompletableFuture<>();

    public void setCameraService(CameraService cameraServiceManager) {
        cameraServiceFuture.complete(cameraServiceManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts hidden and stays hidden until setLens or a mode change confirms a lens in manual
        // focus.
        hide();

        // Needs the view inflated by onCreateView, and a new bar is built on each start; the
        // previous bar's subscriptions were dropped in onStop.
        focusSeekBar = new SeekBarFacade(
                requireView().findViewById(R.id.focus_control_sb), ZERO_RANGE, 0);
        seekBarEvents.plusAssign(focusSeekBar.getValueChangedEvent().subscribe2(this::onFocusSeekBarValueChanged));
        focusSeekBarObserver.setSeekBar(focusSeekBar);

        // Runs at once if the service is already set, otherwise later on whichever thread calls
        // setCameraService.
        cameraServiceFuture.thenAccept(cameraServiceManager -> {
            activeLensObserver.enable(cameraServiceManager);

            Camera camera = cameraServiceManager.getMainCamera();
            // With no main camera the view stays hidden until an active-lens event arrives.
            if (camera != null) {
                setLens(camera.getActiveLens());
            }
        });
    }

    private void onFocusSeekBarValueChanged(SeekBarFacade.ValueChangedEventArgs eventArgs) {
        // Programmatic setValue calls made from lens events raise this event too, so skipping them
        // keeps the lens's own value from being written back to it.
        if (!eventArgs.getFromUser()) return;

        // The lens is captured now, so a queued write still targets the lens that was active when
        // the user dragged.
        Lens lens = lensObserver.getLens();
        if (lens == null) {
            hide();
            return;
        }

        setFocusCalls.enqueueCall(() -> {
            // Logs the unwrapped cause, then rethrows so the returned future still completes
            // exceptionally.
            return lens.setFocusRingValueAsync(eventArgs.getNewValue()).exceptionally(e -> {
                Timber.e(ExceptionWrapper.unwrapCompletion(e), "Failed to set manual focus value to '%s'.",
                        eventArgs.getNewValue());
                throw ExceptionWrapper.wrapWithCompletionException(e);
            });
        });
    }

    private final CompositeEventSubscription seekBarEvents = new CompositeEventSubscription();

    @Override
    public void onStop() {
        super.onStop();
        activeLensObserver.disable();
        // Drops all lens event subscriptions; a drag after this finds no lens and hides the view.
        lensObserver.setLens(null);
        seekBarEvents.unsubscribe();
        focusSeekBarObserver.setSeekBar(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeLensObserverSubscription.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_focus_control, container, false);
    }

    private void onActiveLensChanged(ActiveLensObserver.ActiveLensChangedEventArgs eventArgs) {
        setLens(eventArgs.getActiveLens());
    }

    /**
     * Subscribes to the lens before taking the snapshot. If a manual lens reports a null range or
     * value, FocusState.get throws and the exception propagates to the caller.
     */
    private void setLens(Lens lens) {
        lensObserver.setLens(lens);

        if (lens == null) {
            hide();
            return;
        }

        FocusState focusState = FocusState.get(lens);
        if (!(focusState instanceof FocusState.Manual)) {
            hide();
            return;
        }

        FocusState.Manual manualFocusState = (FocusState.Manual) focusState;
        // Bar updates must run on the UI thread; the range is set first so the value is applied
        // against the lens's range.
        runOnUIThread(() -> {
            focusSeekBar.setRange(manualFocusState.range);
            focusSeekBar.setValue(manualFocusState.value);
            show();
        });
    }

    /**
     * A non-null range only updates the bar; whether it is shown is decided by mode changes and
     * setLens.
     */
    private void onLensFocusRangeChanged(IntRange newValue) {
        if (newValue == null) {
            hide();
        } else {
            runOnUIThread(() -> focusSeekBar.setRange(newValue));
        }
    }

    private void onLensFocusValueChanged(Integer focusRingValue) {
        if (focusRingValue == null) {
            hide();
        } else if (!focusSeekBarObserver.isChangingByUser()) {
            runOnUIThread(() -> focusSeekBar.setValue(focusRingValue));
        }
    }

    /**
     * Leaving manual mode hides the view, and entering it reads the range and value fresh from the
     * lens; any failure, including a null check, hides and logs on the UI thread rather than
     * throwing into the event source.
     */
    private void onLensFocusModeChanged(Lens lens, FocusMode newValue) {
        if (newValue != FocusMode.MANUAL) {
            hide();
            return;
        }

        runOnUIThread(() -> {
            try {
                IntRange range = Preconditions.checkNotNull(lens.getFocusRingRange(),
                        () -> "Focus ring range is null while the lens is in manual focus mode.");
                focusSeekBar.setRange(range);

                int focusRingValue = Preconditions.checkNotNull(lens.getFocusRingValue(),
                        () -> "Focus ring value is null while the lens is in manual mode.");
                focusSeekBar.setValue(focusRingValue);

                show();
            } catch (Throwable t) {
                hide();
                Timber.e(t, "Failed to handle focus mode changed event.");
            }
        });
    }

    /**
     * Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts it
     * otherwise; an event arriving while detached throws here on the event's own thread.
     */
    private void runOnUIThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null)
            throw new IllegalStateException("The fragment isn't attached to an activity.");

        activity.runOnUiThread(runnable);
    }

    /**
     * Unlike runOnUIThread, this does nothing when detached or when there is no view yet.
     */
    private void updateVisibility() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            View view = getView();
            if (view == null) return;
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        });
    }

    private void hide() {
        isVisible = false;
        updateVisibility();
    }

    private void show() {
        isVisible = true;
        updateVisibility();
    }

    /**
     * Records the time of every value change event on the bar made by the user.
     */
    private static class FocusSeekBarObserver {
        /**
         * Length of the window after the last user change during which isChangingByUser returns
         * true.
         */
        private final int MAX_DELAY_MILLIS = 500;

        private final CompositeEventSubscription subscriptions = new CompositeEventSubscription();
        private FocusSeekBarObserver() {
        }

        /**
         * Resetting the timestamp to 0 makes isChangingByUser false for the new bar, since the
         * current time minus 0 far exceeds 500.
         */
        public synchronized void setSeekBar(SeekBarFacade seekBar) {
            subscriptions.unsubscribe();

            lastValueChangedTimestamp = 0;

            if (seekBar == null) return;

            subscriptions.plusAssign(seekBar.getValueChangedEvent().subscribe2(this::onSeekBarValueChanged));
        }

        private long lastValueChangedTimestamp = 0;

        private void onSeekBarValueChanged(SeekBarFacade.ValueChangedEventArgs eventArgs) {
            if (!eventArgs.getFromUser()) return;
            lastValueChangedTimestamp = System.currentTimeMillis();
        }

        public boolean isChangingByUser() {
            return (System.currentTimeMillis() - lastValueChangedTimestamp) <= MAX_DELAY_MILLIS;
        }
    }

    /**
     * Snapshot of a lens's focus state: a shared Auto instance for any non-manual mode, or Manual
     * carrying the ring range and value read together.
     */
    private static abstract class FocusState {
        public static FocusState get(Lens lens) {
            if (lens.getFocusMode() != FocusMode.MANUAL)
                return Auto.INSTANCE;

            IntRange rangeValue = Preconditions.checkNotNull(lens.getFocusRingRange(),
                    () -> "Focus ring range is null while the lens is in manual focus mode.");

            int value = Preconditions.checkNotNull(lens.getFocusRingValue(),
                    () -> "Focus ring value is null while the lens is in manual focus mode.");

            return new Manual(rangeValue, value);
        }

        public static class Auto extends FocusState {
            private static final Auto INSTANCE = new Auto();
        }

        public static class Manual extends FocusState {
            public final IntRange range;
            public final int value;

            public Manual(IntRange range, int value) {
                this.range = range;
                this.value = value;
            }
        }
    }

    /**
     * Holds the current lens and its focus event subscriptions; it is an inner class so its
     * handlers can call the fragment's methods.
     */
    private class LensObserver {
        private Lens lens;
        private final CompositeEventSubscription subscriptions = new CompositeEventSubscription();

        public LensObserver() {
        }

        public synchronized void setLens(Lens lens) {
            // Setting the same lens again keeps the existing subscriptions instead of subscribing
            // a second time.
            if (lens == this.lens) return;

            subscriptions.unsubscribe();
            if (lens != null) {
                subscriptions.plusAssign(lens.getFocusRingRangeChangedEvent()
                        .subscribe2(ManualFocusControlFragment.this::onLensFocusRangeChanged));

                subscriptions.plusAssign(lens.getFocusModeChangedEvent()
                        .subscribe2(focusMode -> onLensFocusModeChanged(lens, focusMode)));

                subscriptions.plusAssign(lens.getFocusRingValueChangedEvent()
                        .subscribe2(ManualFocusControlFragment.this::onLensFocusValueChanged));
            }

            this.lens = lens;
        }

        public Lens getLens() {
            return lens;
        }
    }
}
