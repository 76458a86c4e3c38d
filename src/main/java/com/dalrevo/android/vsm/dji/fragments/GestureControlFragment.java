/*
 * Turns touches on a full-screen view into gimbal rotation, camera focus-point taps and tap-zoom,
 * and moves on-screen markers to show each gesture. Every touch goes through onTouch to one or
 * more of three detectors, picked by gestureMode. The move detector's callbacks drag the markers
 * and turn the drag offset into rotation speeds for the gimbal controller. Taps become normalized
 * coordinates sent to the focus or zoom controller. Controllers, gimbal capabilities and the
 * invert preference are refreshed on resume, on drone connection changes and by broadcasts. Marker
 * placement depends on half sizes measured on first draw and on display size read in
 * onViewCreated.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.GimbalAttitude;
import com.dalrevo.android.shared.gesture.ClickGestureDetector;
import com.dalrevo.android.shared.gesture.MoveGestureDetector;
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsController;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.CameraZoomController;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GestureControlFragment
        extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
        implements
        View.OnTouchListener,
        MoveGestureDetector.MoveGestureDetectorListener,
        ScaleGestureDetector.OnScaleGestureListener,
        ClickGestureDetector.ClickGestureDetectorListener {

    /**
     * Decides which detector owns the touch stream: NONE lets all of them see events, while
     * ROTATE_GIMBAL and ZOOM lock input to the move or scale detector until that gesture's end
     * callback resets the mode.
     */
    private enum GestureMode {
        NONE,
        ROTATE_GIMBAL,
        ZOOM
    }

    /**
     * Shared by all instances; registered in onResume and removed in onPause.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();
    static {
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.GIMBAL_CAPABILITIES_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped, and onResume
            // re-reads the same state through onDroneConnectionChanged.
            if (!isResumed())
                return;

            String intentAction = intent.getAction();
            if (intentAction == null)
                return;

            switch(intentAction) {
                case "com.dalrevo.android.model.vehicle.event.GIMBAL_CAPABILITIES_UPDATED":
                    setupGimbalGestures();
                    break;
                case "com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED":
                    // A missing type extra yields 0, which is never a resource id, so such
                    // broadcasts leave the focus marker alone.
                    int type = intent.getIntExtra("com.dalrevo.android.vsm.utils.param.TYPE", 0);
                    if (type == R.string.cqs_ot_focus ||
                            type == R.string.cqs_ot_focus_mode ||
                            type == R.string.cqs_ot_focus_target) {
                        onFocusTargetUpdated();
                        break;
                    }
                    break;
                default:
                    // The filter admits only the two actions above, so this is reached only if an
                    // action is added to EVENT_FILTER without a matching case here.
                    throw new RuntimeException("Unhandled switch " + intentAction);
            }
        }
    };

    /**
     * One static thread shared by every instance; it only times the focus-marker hide, whose work
     * is posted back to the UI thread.
     */
    private static final ScheduledExecutorService WORKER =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending hide of the focus marker; it is cancelled and replaced on each new target, so the
     * marker stays up a full second after the latest update.
     */
    private ScheduledFuture<?> hideFocusTask;

    private ImageView center;
    private ImageView arrow;
    private ImageView move;
    private ImageView autoFocus;
    private TextView zoom;
    private CameraSettingsController cameraSettingsController;
    private CameraZoomController cameraZoomController;

    /**
     * Half sizes stay zero until the pre-draw listeners in onViewCreated run; until then markers
     * are placed by their top-left corner instead of their center.
     */
    private int focusHalfWidth = 0;
    private int focusHalfHeight = 0;

    private int moveHalfWidth = 0;
    private int moveHalfHeight = 0;

    private int centerHalfWidth = 0;
    private int centerHalfHeight = 0;

    private int arrowHalfWidth = 0;
    private int arrowHalfHeight = 0;

    /**
     * Drag length in pixels that maps to full gimbal speed; onMove divides by it, and it is zero
     * until onViewCreated sets it.
     */
    private int maxDelta = 0;

    private int displayWidth = 0;
    private int displayHeight = 0;

    MoveGestureDetector moveGestureDetector;
    ScaleGestureDetector scaleGestureDetector;
    ClickGestureDetector clickGestureDetector;

    /**
     * When false, idle-mode touches skip the move detector, so no gimbal drag can start, while
     * pinch and tap still work.
     */
    public boolean allowGimbalMove = true;

    /**
     * Set by setupGimbalGestures; onMove pins an unsupported axis of the drag to its start point.
     */
    private boolean gimbalYawSupported = false;
    private boolean gimbalPitchSupported = false;

    /**
     * When true, both rotation speeds are negated before they are sent to the gimbal controller.
     */
    private boolean invertGimbalGesture = false;

    private GestureMode gestureMode = GestureMode.NONE;

    // region UI Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The markers are moved through margins, so their layout params must be
        // MarginLayoutParams; the casts in onMoveStart, onMove and onFocusTargetUpdated rely on
        // it.
        view.findViewById(R.id.gesture_view).setOnTouchListener(this);

        center = view.findViewById(R.id.gesture_control_elements_center);
        arrow = view.findViewById(R.id.gesture_control_elements_arrow);
        move = view.findViewById(R.id.gesture_control_elements_move);
        autoFocus = view.findViewById(R.id.gesture_control_elements_auto_focus);
        zoom = view.findViewById(R.id.gesture_control_elements_zoom);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        moveGestureDetector = new MoveGestureDetector(this);
        clickGestureDetector = new ClickGestureDetector(this);

        // Measure the half sizes of the gesture elements once they are laid out
        center.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each listener removes itself first, so the half size is captured once on the
                // first draw after layout; returning true lets that frame draw.
                center.getViewTreeObserver().removeOnPreDrawListener(this);
                centerHalfWidth = center.getMeasuredWidth() / 2;
                centerHalfHeight = center.getMeasuredHeight() / 2;
                return true;
            }
        });

        arrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                arrow.getViewTreeObserver().removeOnPreDrawListener(this);
                arrowHalfWidth = arrow.getMeasuredWidth() / 2;
                arrowHalfHeight = arrow.getMeasuredHeight() / 2;
                return true;
            }
        });

        move.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                move.getViewTreeObserver().removeOnPreDrawListener(this);
                moveHalfWidth = move.getMeasuredWidth() / 2;
                moveHalfHeight = move.getMeasuredHeight() / 2;
                return true;
            }
        });
        autoFocus.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                autoFocus.getViewTreeObserver().removeOnPreDrawListener(this);
                focusHalfWidth = autoFocus.getMeasuredWidth() / 2;
                focusHalfHeight = autoFocus.getMeasuredHeight() / 2;
                return true;
            }
        });

        // 1/3 of a smallest display dimension
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        displayWidth = displaySize.x;
        displayHeight = displaySize.y;
        // Example: on a 1920x1080 display maxDelta is 1080 / 3 = 360, so a 360 px drag reaches
        // full speed.
        maxDelta = Math.min(displaySize.x, displaySize.y) / 3;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Controllers, preferences and gimbal capabilities are re-read on every resume, because
        // broadcasts missed while paused are not replayed.
        onDroneConnectionChanged();
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume.
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    // endregion

    // region Service connection lifecycle

    @Override
    protected void onDroneConnectionChanged() {
        // With no service, both controllers become null and gestures that need them do nothing;
        // invertGimbalGesture keeps its last value when no prefs are available.
        DjiVsmPrefs prefs = appMainService == null ? null : appMainService.getDjiVsmPrefs();
        if (prefs != null) {
            invertGimbalGesture = prefs.getGimbalInvertGestures();
        }
        cameraSettingsController = appMainService == null ? null : appMainService.getCameraSettingsController();
        cameraZoomController = appMainService == null ? null : appMainService.getCameraZoomController();
        onFocusTargetUpdated();
        setupGimbalGestures();
    }

    private void setupGimbalGestures() {
        VehicleModel vm = getVehicleModel();
        // The gimbal counts as absent if there is no vehicle model or it reports no gimbal
        // support; each axis is enabled only when its capability object is non-null.
        GimbalAttitude gimbalAttitude = vm == null || !vm.gimbalAttitude.isSupported ? null : vm.gimbalAttitude;
        gimbalYawSupported = gimbalAttitude != null && gimbalAttitude.yawCapability != null;
        gimbalPitchSupported = gimbalAttitude != null && gimbalAttitude.pitchCapability != null;
    }

    // endregion

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // In NONE mode the scale detector sees each event first, so onScaleBegin can switch to
        // ZOOM and invalidate the move detector before a drag takes over.
        switch (gestureMode) {
            case NONE:
                scaleGestureDetector.onTouchEvent(event);
                if (allowGimbalMove) moveGestureDetector.onTouchEvent(event);
                clickGestureDetector.onTouchEvent(event);
                break;
            case ROTATE_GIMBAL:
                moveGestureDetector.onTouchEvent(event);
                break;
            case ZOOM:
                scaleGestureDetector.onTouchEvent(event);
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public void onScreenClick(int x, int y) {
        if (cameraSettingsController == null || cameraZoomController == null)
            return;

        // Ignore clicks near the left and right edges of the screen
        if (x < displayWidth * 0.05f)
            return;

        // Together with the check above, only taps in the middle 90% of the width act; on a 1920
        // px wide display x must lie between 96 and 1824.
        if (x > displayWidth * 0.95f)
            return;

        // Coordinates are normalized to 0..1 of the display; a tap at (960, 540) on 1920x1080
        // gives (0.5, 0.5).
        float nx = x / (float) displayWidth;
        float ny = y / (float) displayHeight;

        // Focus takes precedence: if the active lens allows moving its focal point and is in auto
        // focus, the tap sets the focus target; otherwise tap-zoom is used when it is both
        // supported and enabled.
        if (cameraSettingsController.getCamera() != null &&
                cameraSettingsController.getCamera().getActiveLens().isAdjustableFocalPointCanBeChanged() &&
                (cameraSettingsController.getCamera().getActiveLens().getFocusMode() == FocusMode.AUTO)) {

                cameraSettingsController.getFocusSettingsController().setLensFocusTarget(nx, ny, aVoid -> {
                // A non-null callback argument is logged as a failure. On success the focus-target
                // broadcast reaches this fragment's own receiver, which redraws the marker through
                // onFocusTargetUpdated.
                if (aVoid != null) {
                    Timber.e(aVoid);
                    return;
                }

                Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
                intent.putExtra("com.dalrevo.android.vsm.utils.param.TYPE", R.string.cqs_ot_focus_target);
                getBroadcastManager().sendBroadcast(intent);
            });
        }
        else if (cameraZoomController.isTapZoomSupported() && cameraZoomController.isTapZoomEnabled()) {
            cameraZoomController.tapZoomAtTarget(nx, ny);
        }
    }

    @Override
    public void onMoveStart(final int startX, final int startY) {

        // Layout params and visibility must change on the UI thread; once this runnable sets
        // ROTATE_GIMBAL, only the move detector receives events until onMoveStop.
        requireActivity().runOnUiThread(() -> {
            gestureMode = GestureMode.ROTATE_GIMBAL;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) center.getLayoutParams();
            // Each marker is centered on the touch point by subtracting its half size.
            params.leftMargin = startX - centerHalfWidth;
            params.topMargin = startY - centerHalfHeight;
            center.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
            params.leftMargin = startX - arrowHalfWidth;
            params.topMargin = startY - arrowHalfHeight;
            arrow.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) move.getLayoutParams();
            params.leftMargin = startX - moveHalfWidth;
            params.topMargin = startY - moveHalfHeight;
            move.setLayoutParams(params);

            center.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            move.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onMove(int startX, int startY, int endX, int endY) {

        // Pinning an unsupported axis makes its delta zero, so its speed and marker offset stay
        // zero.
        if (!gimbalYawSupported)
            endX = startX;
        if (!gimbalPitchSupported)
            endY = startY;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) move.getLayoutParams();
        params.leftMargin = endX - moveHalfWidth;
        params.topMargin = endY - moveHalfHeight;
        move.setLayoutParams(params);

        int deltaX = endX - startX;
        int deltaY = endY - startY;

        // Screen y grows downward, so a drag straight right gives 0 degrees and straight down
        // gives 90.
        double angle = Math.atan2(deltaY, deltaX);
        float angleDeg = (float)Math.toDegrees(angle);

        arrow.setRotation(angleDeg);
        params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // The arrow sits a fifth of the way from start to finger; integer division truncates
        // toward zero.
        params.leftMargin = startX + deltaX / 5 - arrowHalfWidth;
        params.topMargin = startY + deltaY / 5 - arrowHalfHeight;
        arrow.setLayoutParams(params);

        // Start minus end makes an upward drag positive. With maxDelta 360, dragging up 180 px
        // gives 100 * 180 / 360 = 50, and 720 px clamps to 100.
        int speedY = 100 * (startY - endY) / maxDelta;
        if (speedY > 100) {
            speedY = 100;
        }
        if (speedY < -100) {
            speedY = -100;
        }

        int speedX = 100 * deltaX / maxDelta;
        if (speedX > 100) {
            speedX = 100;
        }
        if (speedX < -100) {
            speedX = -100;
        }

        // Arrow opacity follows the faster axis: speeds 50 and -20 give alpha 0.5.
        int maxSpeed = Math.max(Math.abs(speedY), Math.abs(speedX));
        float alpha = maxSpeed / 100.f;
        arrow.setAlpha(alpha);

        // Speeds are sent as fractions from -1 to 1, vertical first, horizontal second and zero
        // third; with no service the markers still move but nothing rotates.
        if (appMainService != null) {
            if (invertGimbalGesture)
                appMainService.getGimbalController().startRotation(speedY / -100.f, speedX / -100.f, 0);
            else
                appMainService.getGimbalController().startRotation(speedY / 100.f, speedX / 100.f, 0);
        }
    }

    @Override
    public void onMoveStop(int startX, int startY, int endX, int endY) {
        // Resetting the mode lets the next touches reach all detectors again.
        gestureMode = GestureMode.NONE;
        center.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.INVISIBLE);
        move.setVisibility(View.INVISIBLE);
        if (appMainService != null) appMainService.getGimbalController().stopRotation();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Shows the detector's scale factor for the current event as text.
        zoom.setText(Float.toString(detector.getScaleFactor()));
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        gestureMode = GestureMode.ZOOM;
        // Invalidating the move detector keeps a drag from starting or continuing during a pinch.
        moveGestureDetector.invalidate();
        zoom.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        gestureMode = GestureMode.NONE;
        zoom.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the focus marker at the lens's normalized focus target, or hides it when there is no
     * controller, camera, movable focal point, auto focus mode or target.
     */
    private void onFocusTargetUpdated() {
        if (cameraSettingsController == null ||
            cameraSettingsController.getCamera() == null ||
            !cameraSettingsController.getCamera().getActiveLens().isAdjustableFocalPointCanBeChanged() ||
            !cameraSettingsController.getCamera().getActiveLens().isAdjustableFocalPointCanBeChanged() ||
            !(cameraSettingsController.getCamera().getActiveLens().getFocusMode() == FocusMode.AUTO)) {
            autoFocus.setVisibility(View.INVISIBLE);
            return;
        }

        PointF focusTarget = cameraSettingsController.getCamera().getActiveLens().getFocusTarget();
        if (focusTarget == null) {
            autoFocus.setVisibility(View.INVISIBLE);
            return;
        }

        Timber.d("onFocusTargetUpdated %1.2f %1.2f ", focusTarget.x, focusTarget.y);
        autoFocus.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) autoFocus.getLayoutParams();
        // Example: target (0.25, 0.5) on 1920x1080 with a 40 px half size gives left 480 - 40 =
        // 440 and top 540 - 40 = 500.
        params.leftMargin = (int)(displayWidth * focusTarget.x) - focusHalfWidth;
        params.topMargin = (int)(displayHeight * focusTarget.y) - focusHalfHeight;
        autoFocus.setLayoutParams(params);

        if (hideFocusTask != null) {
            // cancel(false) does not interrupt a hide that is already running; the new schedule
            // below restarts the one-second timer.
            hideFocusTask.cancel(false);
        }
        // Hide the focus marker after a second, back on the UI thread
        hideFocusTask = WORKER.schedule(() -> autoFocus.post(() -> autoFocus.setVisibility(View.INVISIBLE)),
                1000, TimeUnit.MILLISECONDS);
    }
}
