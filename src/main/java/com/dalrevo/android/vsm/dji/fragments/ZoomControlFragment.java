/*
 * Ties the zoom panel to the service's CameraZoomController, but only while the fragment is
 * resumed. onResume attaches: it registers the two listeners and reads the current state. onPause
 * detaches, and a service reconnection while resumed swaps the old controller for the new one.
 * Both listeners post their work to the UI thread. Pressing and releasing the two buttons starts
 * and stops a continuous zoom. updateZoomText formats the last known focal length in the unit the
 * preference names.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.drone.controller.camera.ListenerSupportChange;
import com.dalrevo.android.vsm.dji.drone.controller.camera.ListenerValuesChange;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.CameraZoomController;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;
import com.dalrevo.android.vsm.services.VsmAppMainService;
import com.dalrevo.android.vsm.utils.prefs.ZoomMeasureUnits;

/**
 * Zoom buttons of the main camera: holding + or - zooms continuously, a tap on the value resets
 * the optical zoom. The value is shown as a focal length or as a zoom scale, as the
 * ZOOM_MEASURE_UNITS setting says. The panel is hidden while the camera cannot zoom.
 */
public class ZoomControlFragment extends WithVsmAppMainServiceFragment<VsmAppMainService> {

    /**
     * The same speed is passed for both directions.
     */
    private static final double ZOOM_SPEED = 0.5;

    private View zoomPanel;
    private TextView zoomText;
    private CameraZoomController zoomController;
    /**
     * The last value the controller reported; it stays 0 until the first callback.
     */
    private float focalLength = 0;

    /**
     * The value is stored before posting, so the posted update reads the newest one.
     */
    private final ListenerValuesChange valuesChangeListener = newFocalLength -> {
        focalLength = newFocalLength;
        runOnUiThread(this::updateZoomText);
    };

    private final ListenerSupportChange supportChangeListener = isSupported ->
            runOnUiThread(() -> updateVisibility(isSupported));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zoom_control, container, false);
    }

    /**
     * The touch listeners consume events without calling performClick, which is what the lint
     * suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zoomPanel = view.findViewById(R.id.zoom_control_panel);
        zoomText = view.findViewById(R.id.zoom_control_value);
        // A touch listener rather than a click listener, because the zoom needs the press and the
        // release as separate events.
        view.findViewById(R.id.zoom_control_in).setOnTouchListener((v, event) -> onZoomTouch(event, ZoomDirection.ZOOM_IN));
        view.findViewById(R.id.zoom_control_out).setOnTouchListener((v, event) -> onZoomTouch(event, ZoomDirection.ZOOM_OUT));
        zoomText.setOnClickListener(v -> {
            // Without an attached controller a tap on the value does nothing.
            if (zoomController != null) zoomController.resetOpticalZoom();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        attachController();
    }

    @Override
    public void onPause() {
        detachController();
        super.onPause();
    }

    @Override
    public void onServiceConnectionChanged() {
        super.onServiceConnectionChanged();
        // Only while resumed: otherwise onResume attaches anyway, and onPause has already
        // detached.
        if (isResumed()) {
            // Detaching first removes the listeners from the old controller before the new one is
            // fetched.
            detachController();
            attachController();
        }
    }

    private void attachController() {
        // No service, or no controller from it, hides the panel.
        zoomController = appMainService == null ? null : appMainService.getCameraZoomController();
        if (zoomController == null) {
            updateVisibility(false);
            return;
        }
        zoomController.setValueChangeListener(valuesChangeListener);
        zoomController.subscribeForSupportChange(supportChangeListener);
        // The current support state is read directly instead of waiting for a change callback.
        // updateFocalLength then asks for a fresh value, which arrives through
        // valuesChangeListener.
        updateVisibility(zoomController.isSupported());
        zoomController.updateFocalLength();
    }

    private void detachController() {
        if (zoomController == null) return;
        zoomController.unsubscribeForSupportChange(supportChangeListener);
        // The value listener is cleared only if it is still this fragment's, so a listener another
        // user has set since then is kept.
        if (zoomController.getListener() == valuesChangeListener) {
            zoomController.setValueChangeListener(null);
        }
        zoomController = null;
    }

    private boolean onZoomTouch(MotionEvent event, ZoomDirection direction) {
        if (zoomController == null) return false;
        // ACTION_MOVE and other actions return false. Because ACTION_DOWN returned true, the later
        // UP or CANCEL still reaches this listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zoomController.startContinuousZoom(ZOOM_SPEED, direction);
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL stops the zoom too, so a gesture taken away from the button does not leave
            // the zoom running.
            case MotionEvent.ACTION_CANCEL:
                zoomController.stopContinuousZoom();
                return true;
            default:
                return false;
        }
    }

    private void updateVisibility(boolean supported) {
        // The posted callbacks can arrive when there are no views; then nothing is updated.
        if (zoomPanel == null) return;
        zoomPanel.setVisibility(supported ? View.VISIBLE : View.GONE);
        updateZoomText();
    }

    private void updateZoomText() {
        if (zoomText == null) return;
        // The preference is read on every update, so a change made in settings shows at the next
        // value.
        final ZoomMeasureUnits units = new DjiVsmPrefs(requireContext()).getZoomMeasureUnits();
        if (units == ZoomMeasureUnits.FOCAL_LENGTH) {
            zoomText.setText(getString(R.string.zoom_control_focal_length, focalLength));
            return;
        }
        // The scale is the focal length over the shortest one (both in tenths of a millimetre
        // on the controller side), e.g. 48 mm over 24 mm is 2.0x.
        final int minFocalLength = zoomController == null ? 0 : zoomController.getZoomMinFocalLength();
        // If there is no controller, or the shortest focal length is 0 or less, the scale shows
        // 1.0 instead of dividing by zero.
        final float scale = minFocalLength > 0 ? focalLength * 10F / minFocalLength : 1F;
        zoomText.setText(String.format(AppUtils.LOCALE, getString(R.string.zoom_control_scale), scale));
    }
}
