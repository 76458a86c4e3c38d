/*
 * Lets the user pick a target for the DJI ActiveTrack mission by tapping or dragging on the
 * fragment's root view, then draws the tracked target box and offers accept and reject buttons. A
 * drag past a small threshold draws a selection rectangle, and releasing the touch converts that
 * rectangle (or the tapped point) from view pixels to 0–1 fractions of the root view and starts a
 * mission in the current mode. SDK callbacks and operator updates are posted onto one main-thread
 * Handler, which also runs the public methods, so the shared fields are only touched on that
 * thread. Operator updates convert the target rectangle back to view pixels and restyle it
 * according to the target state. activateForDrone installs the touch handling, and stop removes
 * it, hides everything and stops a running mission.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.mission.activetrack.ActiveTrackOperator;

import java.util.Objects;

import timber.log.Timber;

public class ActiveTrackFragment extends Fragment {

    /**
     * Callbacks for whoever embeds the fragment: activated() follows activateForDrone and
     * stopped() follows stop, both run on the main thread and only if a listener has been set.
     */
    public interface ActiveTrackStateListener {
        void activated();
        void stopped();
    }

    /**
     * Created only in onCreateView, so setListener, activateForDrone and stop must not be called
     * before the view exists; every state change and every SDK result is funnelled through this
     * handler.
     */
    private Handler handler;
    private View rootView;

    /**
     * One view serves both as the user's selection box while dragging and as the SDK's target box;
     * only its background drawable tells the two apart.
     */
    private View rectangleView;

    private Button btnAccept;
    private Button btnReject;
    private Button btnModeTrace;
    private Button btnModeProfile;
    private Button btnModeSpotlight;
    private Button btnModeSpotlightPro;
    private TextView tvError;

    private ActiveTrackStateListener listener;

    /**
     * Threshold in view pixels, measured as a Manhattan distance from the touch-down point.
     */
    private static final int TOUCH_MOVE_DISTANCE_TO_DRAW_RECT = 20;

    /**
     * When true, each mission start also asks the operator for its recommended configuration and
     * toasts the result; as false, that request is never sent.
     */
    private static final boolean SET_RECOMMENDATION_CONFIGURATION = false;
    /**
     * When true, CANNOT_CONFIRM and UNKNOWN updates write the SDK's reason into the error text and
     * the debug log.
     */
    private static final boolean DISPLAY_TRACKING_FAIL_REASON = true;

    /* If true mode buttons will shown). */
    private static final boolean SHOW_ALL_MODES = false;

    /**
     * Touch-down position in root-view pixels: the fixed corner of the drag rectangle, the origin
     * for the move threshold, and the point sent when the user only taps.
     */
    private float touchDownX, touchDownY;

    /**
     * Written only inside posted runnables; while false, operator updates are logged but not
     * drawn.
     */
    private boolean activated = false;

    /**
     * Mode used for the next mission; the TRACE default is overwritten by activateForDrone.
     */
    private ActiveTrackMode activeTrackMode = ActiveTrackMode.TRACE;

    /* The rectangle actual selected by user. */
    private RectF rectangleForSelect = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Bound to the main looper so results arriving from SDK threads can safely update views.
        handler = new Handler(Looper.getMainLooper());
        rootView = inflater.inflate(R.layout.fragment_active_track_control, parent, false);
        tvError = rootView.findViewById(R.id.text_tracking_error);

        rectangleView = rootView.findViewById(R.id.active_track_rectangle);

        btnAccept = rootView.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(controlButtonsListener);
        btnReject = rootView.findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(controlButtonsListener);

        btnModeTrace = rootView.findViewById(R.id.btn_mode_trace);
        btnModeTrace.setOnClickListener(view -> setMode(ActiveTrackMode.TRACE));
        btnModeProfile = rootView.findViewById(R.id.btn_mode_profile);
        btnModeProfile.setOnClickListener(view -> setMode(ActiveTrackMode.PROFILE));
        btnModeSpotlight = rootView.findViewById(R.id.btn_mode_spotlight);
        btnModeSpotlight.setOnClickListener(view -> setMode(ActiveTrackMode.SPOTLIGHT));
        btnModeSpotlightPro = rootView.findViewById(R.id.btn_mode_spotlight_pro);
        btnModeSpotlightPro.setOnClickListener(view -> setMode(ActiveTrackMode.SPOTLIGHT_PRO));

        // Everything starts hidden and no touch listener is installed yet, so touches do nothing
        // until activateForDrone.
        hideAllControls();
        return rootView;
    }

    /**
     * A null type is unsupported; the accepted types are exactly those that defaultModeForDrone
     * handles without falling into its default branch.
     */
    public static boolean isSupported(VehicleType vehicleType) {
        if (vehicleType == null) {
            return false;
        }

        return  vehicleType == VehicleType.DJI_INSPIRE_2 ||
                vehicleType == VehicleType.DJI_M200 ||
                vehicleType == VehicleType.DJI_M210 ||
                vehicleType == VehicleType.DJI_M210_RTK ||
                vehicleType == VehicleType.DJI_MAVIC_PRO ||
                vehicleType == VehicleType.DJI_PHANTOM_4 ||
                vehicleType == VehicleType.DJI_PHANTOM_4_ADV ||
                vehicleType == VehicleType.DJI_PHANTOM_4_PRO;
    }

    public void setListener(ActiveTrackStateListener listener) {
        // Posted rather than assigned directly so the field is only read and written on the main
        // thread, in order with activation posts queued before or after it.
        handler.post(() -> ActiveTrackFragment.this.listener = listener);
    }

    public void activateForDrone(VehicleType vehicleType) {
        handler.post(() -> {
            activated = true;
            // This posts a second runnable, so listener.activated() runs only after the rest of
            // this block has installed the touch listener and set the mode.
            notifyListenerStateChanged(true);

            rootView.setOnTouchListener(onTouchListener);
            rectangleView.setVisibility(View.GONE);
            setTrackingState(false);
            // A null vehicleType makes defaultModeForDrone throw NullPointerException, because
            // switching on a null enum does; callers are expected to pass a type that isSupported
            // accepts.
            setMode(defaultModeForDrone(vehicleType));
            setModeButtonsVisibility(SHOW_ALL_MODES);
        });
    }

    public void stop() {
        handler.post(() -> {
            activated = false;
            notifyListenerStateChanged(false);

            rootView.setOnTouchListener(null);
            hideAllControls();

            // The listener is removed first so updates that arrive while stopping are not drawn; a
            // stop request is sent only from a stoppable state, and otherwise stopMissionCallback
            // never fires.
            getActiveTrackOperator().removeListener(activeTrackOperatorListener);
            if (isStoppable(getActiveTrackOperator().getCurrentState())) {
                getActiveTrackOperator().stopTracking(stopMissionCallback);
            }
        });
    }

    public boolean isActivated() {
        return activated;
    }

    /* Track state of dragging
          true - drag finished,
          false - drag in process  */
    private boolean inTrackingState = false;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any touch while a mission is starting or running cancels it first and then falls
            // through, so the same ACTION_DOWN already begins a new selection.
            if (inTrackingState) {
                Timber.d("Cancel current mission.");
                getActiveTrackOperator().removeListener(activeTrackOperatorListener);
                if (isStoppable(getActiveTrackOperator().getCurrentState())) {
                    getActiveTrackOperator().stopTracking(stopMissionCallback);
                }
                setTrackingState(false);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Jitter below the threshold leaves rectangleForSelect null, so releasing the
                    // touch is treated as a tap.
                    if (isReallyMove(event.getX(), event.getY())) {
                        handleTouchMove(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handleTouchUp();
                    // Reporting a click keeps accessibility click handling consistent, since this
                    // listener consumes the raw touch events.
                    view.performClick();
                    break;
                default:
                    showDebugLog("Unknown action " + event.getAction());
            }
            // Consuming every event, including unknown actions, keeps the following MOVE and UP
            // events coming to this listener.
            return true;
        }
    };

    private void handleTouchDown(final float x, final float y) {
        /* Clear selected area. */
        rectangleForSelect = null;

        /* Remember start point to calculate rect after. */
        touchDownX = x;
        touchDownY = y;

        Timber.d("ACTION_DOWN (%f, %f)", x, y);
    }

    private void handleTouchMove(final float x, final float y) {
        /* Draw rectangle with shape selected by user. */
        rectangleForSelect = createRectangleForMove(x, y);
        showRectSelect(rectangleForSelect);
    }

    private void handleTouchUp() {
        RectF rect;
        // A tap yields a RectF whose left and top hold the point and whose right and bottom are 0;
        // for example, a tap at (300, 200) in a 1000×500 view is sent as (0.3, 0.4, 0, 0).
        if (rectangleForSelect == null) {
            /* Area corresponds to a single point.
             * User tapped screen without dragging the finger.
             * The SDK will decide what to track.
             */
            Timber.d("Point (%f, %f) selected for tracking.",
                    touchDownX,
                    touchDownY);
            rect = new RectF(
                    touchDownX,
                    touchDownY,
                    0, 0
            );
        } else {
            Timber.d("Rectangle %s selected for tracking.", rectangleForSelect);
            rect = rectangleForSelect;
        }

        /* Aircraft to track the rectangle on screen. */
        startTrackingWithRectangle(rect);
    }

    private boolean isReallyMove(float x, float y) {
        // From a touch-down at (100, 100), a move to (110, 108) gives 18 and draws nothing, while
        // (112, 110) gives 22 and draws the rectangle.
        return calcManhattanDistance(touchDownX, touchDownY, x, y) >= TOUCH_MOVE_DISTANCE_TO_DRAW_RECT;
    }

    private double calcManhattanDistance(double x1, double y1, double x2, double y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    private View.OnClickListener controlButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click work is queued on the handler, and each SDK result is posted again so its
            // toast runs on the main thread whatever thread the SDK uses.
            handler.post(
                () -> {
                    int id = v.getId();
                    if (R.id.btn_accept == id) {
                        /* Accept tracking context. */
                        getActiveTrackOperator().acceptConfirmation(
                                e -> handler.post(
                                () -> {
                                    if (e != null) {
                                        showLogToast("Accept Confirm Error: " + errorToString(e));
                                    } else {
                                        showLogToast("Accept Confirm Success.");
                                    }
                                })
                        );
                    } else if (R.id.btn_reject == id) {
                        /* Reject tracking target. */
                        getActiveTrackOperator().rejectConfirmation(
                                e -> handler.post(() -> {
                                    if (e != null) {
                                        showLogToast("Reject Confirm Error: " + errorToString(e));
                                    } else {
                                        showLogToast("Reject Confirm Success.");
                                    }
                                })
                        );
                    } else {
                        Timber.e("Unknown control button clicked with.");
                    }
                }
            );
        }
    };

    private void startTrackingWithRectangle(RectF rectF) {
        // The flag is set before the SDK answers, so a touch made while the start is pending still
        // cancels it; startMissionCallback later clears the flag if the start failed.
        setTrackingState(true);

        final int w = rootView.getWidth();
        final int h = rootView.getHeight();
        // Uses the root view's current size, so the view must already be laid out; a width or
        // height of 0 would give infinite or NaN fractions.
        rectF = fromViewToNormalized(rectF, w, h);
        ActiveTrackMission track = new ActiveTrackMission(rectF, activeTrackMode);
        Timber.d("Start track with rectangle: %s", rectF.toString());

        // The listener is attached on every start and detached on every cancel and on stop, so it
        // only receives updates for a mission this fragment started.
        getActiveTrackOperator().addListener(activeTrackOperatorListener);
        getActiveTrackOperator().startTracking(track, startMissionCallback);

        if (SET_RECOMMENDATION_CONFIGURATION) {
            getActiveTrackOperator().setRecommendedConfiguration(
                    this::showRecommendedConfigResult
            );
        }
    }

    private void showRecommendedConfigResult(DJIError err) {
        handler.post(() -> showLogToast("Set Recommended Config: " + errorToString(err)));
    }

    /* Command aircraft track in the rectangle. */
    private CommonCallbacks.CompletionCallback<DJIError> startMissionCallback = new CommonCallbacks.CompletionCallback<DJIError>() {
        @Override
        public void onResult(final DJIError err) {
            handler.post(() -> {
                if (err != null) {
                    showLogToast("Start Tracking Error: " + errorToString(err));
                } else {
                    showLogToast("Start Tracking Success.");
                }

                // A failed start clears the tracking flag, so the next touch begins a new
                // selection without sending a stop request.
                setTrackingState(err == null);
                setModeButtonsVisibility(false);
            });
        }
    };

    /* Result of stopping the tracking. */
    private CommonCallbacks.CompletionCallback<DJIError> stopMissionCallback = new CommonCallbacks.CompletionCallback<DJIError>() {
        @Override
        public void onResult(final DJIError err) {
            handler.post(() -> {
                if (err != null) {
                    showLogToast("Stop Tracking Error: " + errorToString(err));
                } else {
                    showLogToast("Stop Tracking Success.");
                }

                // The flag is cleared whether or not the stop succeeded.
                setTrackingState(false);
            });
        }
    };

    private RectF createRectangleForMove(float x, float y) {
        // Corners are ordered so dragging in any direction gives a positive size, and they are
        // truncated to whole pixels; a down at (150.7, 80.2) and a move to (50.3, 200.9) give (50,
        // 80, 150, 200).
        int left = (int) Math.min(touchDownX, x);
        int right = (int) Math.max(touchDownX, x);
        int top = (int) Math.min(touchDownY, y);
        int bottom = (int) Math.max(touchDownY, y);

        return new RectF(left, top, right, bottom);
    }

    private String errorToString(DJIError err) {
        // The SDK reports success as a null error, so null prints as "Success".
        return err == null ? "Success" : err.getDescription();
    }

    private String stateToString(ActiveTrackState state) {
        return state == null ? "null" : state.getName();
    }

    private StringBuilder trackingStatusToString(ActiveTrackMissionEvent event) {
        StringBuilder sb = new StringBuilder();

        sb.append("CurrentState: ").append(stateToString(event.getCurrentState())).append("\n");
        sb.append("PreviousState: ").append(stateToString(event.getPreviousState())).append("\n");
        sb.append("TrackingState: ")
                .append(event.getTrackingState() == null ? "null" : event.getTrackingState().getState())
                .append("\n");
        sb.append("Error: ").append(errorToString(event.getError())).append("\n");

        ActiveTrackTrackingState trackingState;
        // Reason, index, type and state are appended only when a target rectangle is present.
        if (null != (trackingState = event.getTrackingState())) {
            final RectF rect = trackingState.getTargetRect();
            if (null != rect) {
                sb.append("Rect: ").append(rect).append("\n");
                sb.append("Reason: ").append(trackingState.getReason().name()).append("\n");
                sb.append("Target Index: ").append(trackingState.getTargetIndex()).append("\n");
                sb.append("Target Type: ").append(trackingState.getType().name()).append("\n");
                sb.append("Target State: ").append(trackingState.getState().name()).append("\n");
            }
        }

        return sb;
    }

    private ActiveTrackMissionOperatorListener activeTrackOperatorListener = new ActiveTrackMissionOperatorListener() {
        public void onUpdate(ActiveTrackMissionEvent event) {
            handler.post(() -> {
                    Timber.d(trackingStatusToString(event).toString());

                    // Updates already queued before stop() ran can still arrive, and this check
                    // keeps them from redrawing hidden controls.
                    if (!isActivated()) {
                        // Do not process events if we are not activated.
                        return;
                    }

                    if (event.getTrackingState() == null) {
                        Timber.d("Tracking update without result.");
                        return;
                    }

                    if (event.getTrackingState().getTargetRect() == null) {
                        Timber.d("Tracking update without target rect.");
                        return;
                    }

                    final int w = rootView.getWidth();
                    final int h = rootView.getHeight();
                    // The SDK rectangle is in 0–1 fractions, so it is scaled back to the root
                    // view's current pixel size before drawing.
                    RectF rect = fromNormalizeToView(
                            Objects.requireNonNull(event.getTrackingState().getTargetRect()),
                            w,
                            h
                    );
                    ActiveTrackTargetState state = event.getTrackingState().getState();
                    Timber.d("Tracking update state %s", state);

                    // Only these four target states change the display; any other state leaves the
                    // previous box, buttons and error text as they were.
                    if (state == ActiveTrackTargetState.CANNOT_CONFIRM ||
                            state == ActiveTrackTargetState.UNKNOWN) {
                        showRectCannotConfirm(rect);
                        // Accept and reject are shown only while the SDK waits for confirmation,
                        // and every other handled state hides them.
                        setEnableButtonAcceptReject(false);
                        if (DISPLAY_TRACKING_FAIL_REASON) {
                            setTrackingError("Tracking Error reason: " + event.getTrackingState().getReason());
                            showDebugLog("Tracking Error reason: " + event.getTrackingState().getReason());
                        }
                    } else if (state == ActiveTrackTargetState.WAITING_FOR_CONFIRMATION) {
                        showRectWaitingForConfirm(rect);
                        setTrackingError("");
                        setEnableButtonAcceptReject(true);
                    } else if (state == ActiveTrackTargetState.TRACKING_WITH_LOW_CONFIDENCE) {
                        setTrackingError("");
                        showRectLowAccuracy(rect);
                        setEnableButtonAcceptReject(false);
                    } else if (state == ActiveTrackTargetState.TRACKING_WITH_HIGH_CONFIDENCE) {
                        setTrackingError("");
                        showRectHighAccuracy(rect);
                        setEnableButtonAcceptReject(false);
                    }
            });
        }
    };

    private void showDebugLog(String message) {
        Timber.d(message);
    }

    private void showLogToast(String message) {
        Timber.i(message);
        // requireActivity() throws IllegalStateException when the fragment is not attached, so the
        // posted SDK callbacks that use this method rely on the fragment still being attached.
        SafeToasts.showToast(requireActivity(), message, Toast.LENGTH_SHORT);
    }

    private RectF fromViewToNormalized(RectF viewRect, int w, int h) {
        // Divides pixel edges by the view size; a rectangle of (50, 80, 150, 200) in a 1000×500
        // view becomes (0.05, 0.16, 0.15, 0.4).
        return new RectF(viewRect.left / w,
                viewRect.top / h,
                viewRect.right / w,
                viewRect.bottom / h);
    }

    private RectF fromNormalizeToView(RectF normalizeRect, int w, int h) {
        // Inverse of fromViewToNormalized: (0.05, 0.16, 0.15, 0.4) in a 1000×500 view becomes (50,
        // 80, 150, 200).
        return new RectF(normalizeRect.left * w,
                normalizeRect.top * h,
                normalizeRect.right * w,
                normalizeRect.bottom * h);
    }

    private void setMode(ActiveTrackMode mode) {
        Timber.i("Set new mode %s", mode);
        activeTrackMode = mode;

        // All buttons are cleared before one is highlighted, so at most one is marked; QUICK_SHOT
        // and UNKNOWN are still stored as the mission mode but leave none highlighted.
        btnModeTrace.setActivated(false);
        btnModeProfile.setActivated(false);
        btnModeSpotlight.setActivated(false);
        btnModeSpotlightPro.setActivated(false);
        switch (mode) {
            case TRACE:
                btnModeTrace.setActivated(true);
                break;
            case PROFILE:
                btnModeProfile.setActivated(true);
                break;
            case SPOTLIGHT:
                btnModeSpotlight.setActivated(true);
                break;
            case SPOTLIGHT_PRO:
                btnModeSpotlightPro.setActivated(true);
                break;
            case QUICK_SHOT:
            case UNKNOWN:
                Timber.e("Unknown mode %s", mode);
                break;
            default:
                break;
        }
    }

    private void setModeButtonsVisibility(boolean visible) {
        btnModeTrace.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnModeProfile.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnModeSpotlight.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnModeSpotlightPro.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ActiveTrackOperator getActiveTrackOperator() {
        return MissionControl.getInstance().getActiveTrackOperator();
    }

    private void setTrackingState(boolean tracking) {
        inTrackingState = tracking;
    }

    private void showRectCannotConfirm(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        rectangleView.setBackgroundResource(R.drawable.active_track_cannot_confirm);
        showRectangle(rectF);
    }

    private void showRectWaitingForConfirm(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        rectangleView.setBackgroundResource(R.drawable.active_track_waiting_confirm);
        showRectangle(rectF);
    }

    private void showRectLowAccuracy(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        rectangleView.setBackgroundResource(R.drawable.active_track_low_confidence);
        showRectangle(rectF);
    }

    private void showRectHighAccuracy(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        rectangleView.setBackgroundResource(R.drawable.active_track_high_confidence);
        showRectangle(rectF);
    }

    private void showRectSelect(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        rectangleView.setBackgroundResource(R.drawable.active_track_select_rectangle);
        showRectangle(rectF);
    }

    private void showRectangle(RectF rectF) {
        rectangleView.setVisibility(View.VISIBLE);
        // setX and setY place the view's top-left corner in its parent's coordinates, matching the
        // root-view pixels the rectangles use.
        rectangleView.setX(rectF.left);
        rectangleView.setY(rectF.top);
        // Width and height are the edge differences truncated to int, and requestLayout is needed
        // for the changed layout params to take effect.
        rectangleView.getLayoutParams().width = (int) (rectF.right - rectF.left);
        rectangleView.getLayoutParams().height = (int) (rectF.bottom - rectF.top);
        rectangleView.requestLayout();
    }

    private void setEnableButtonAcceptReject(boolean enable) {
        btnAccept.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnReject.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void notifyListenerStateChanged(boolean activated) {
        handler.post(() -> {
            // With no listener set, the state change is simply not reported.
            if (listener == null) {
                return;
            }
            if (activated) {
                listener.activated();
            } else {
                listener.stopped();
            }
        });
    }

    private void hideAllControls() {
        setModeButtonsVisibility(false);
        btnAccept.setVisibility(View.GONE);
        btnReject.setVisibility(View.GONE);
        rectangleView.setVisibility(View.GONE);
        tvError.setText("");
    }

    private ActiveTrackMode defaultModeForDrone(VehicleType droneType) {
        // M200-series drones default to SPOTLIGHT_PRO; every other type, including ones logged as
        // untested or unsupported, falls back to TRACE.
        switch (droneType) {
            case DJI_PHANTOM_4:
            case DJI_PHANTOM_4_ADV:
            case DJI_PHANTOM_4_PRO:
                return ActiveTrackMode.TRACE;
            case DJI_M200:
            case DJI_M210:
            case DJI_M210_RTK:
                return ActiveTrackMode.SPOTLIGHT_PRO;
            case DJI_INSPIRE_2:
            case DJI_MAVIC_PRO:
                Timber.e("Untested drone type %s", droneType);
                return ActiveTrackMode.TRACE;
            default:
                Timber.e("Unsupported drone type %s", droneType);
                return ActiveTrackMode.TRACE;
        }
    }

    private void setTrackingError(String error) {
        tvError.setText(error);
    }

    /**
     * Used by both stop() and the touch-cancel path; in any other mission state no stop request is
     * sent.
     */
    private static boolean isStoppable(ActiveTrackState state) {
        /* States in which a stop request may be sent. */
        return ActiveTrackState.WAITING_FOR_CONFIRMATION  == state ||
               ActiveTrackState.CANNOT_CONFIRM            == state ||
               ActiveTrackState.AIRCRAFT_FOLLOWING        == state ||
               ActiveTrackState.ONLY_CAMERA_FOLLOWING     == state ||
               ActiveTrackState.FINDING_TRACKED_TARGET    == state;
    }
}
