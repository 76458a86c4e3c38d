/*
 * Holds two buttons whose clicks go to the host activity through
 * WithCameraControlFragmentActivity. The camera service comes from newInstance. While the fragment
 * is resumed, it listens for main-camera changes and shows the isotherm button only for a thermal
 * camera. The settings button's activated look mirrors settingsBtnState, which the host may set
 * through setSetSettingsBtnState before or after the view exists.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.common.events.EventSubscription;

/**
 * Camera buttons of the main screen: the camera quick settings popup and, for a thermal main
 * camera, the isotherm settings popup. The host activity opens the popups.
 */
public class CameraControlFragment extends Fragment {

    public interface WithCameraControlFragmentActivity {
        void onCameraQuickSettingsClick();

        void onIsothermSettingsClick();

        boolean isSetDirectPitchEnabled();
    }

    /**
     * Set only by newInstance. When it is null, onResume treats it as having no camera, which
     * hides the isotherm button.
     */
    private CameraService cameraService;
    private EventSubscription mainCameraSubscription;

    private View settingsButton;
    private View isothermButton;
    /**
     * Kept so that a state set before onCreateView is applied once the button is inflated.
     */
    private boolean settingsBtnState = false;

    public static CameraControlFragment newInstance(CameraService cameraService) {
        final CameraControlFragment fragment = new CameraControlFragment();
        fragment.cameraService = cameraService;
        return fragment;
    }

    /**
     * Marks the settings button while the quick settings popup is open.
     */
    public void setSetSettingsBtnState(boolean opened) {
        settingsBtnState = opened;
        if (settingsButton != null) {
            settingsButton.setActivated(opened);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_camera_control, container, false);
        settingsButton = view.findViewById(R.id.camera_control_settings_button);
        isothermButton = view.findViewById(R.id.camera_control_isotherm_button);

        // Applies a popup state that was set before the view existed.
        settingsButton.setActivated(settingsBtnState);
        settingsButton.setOnClickListener(v -> {
            final WithCameraControlFragmentActivity activity = getWithCameraControlFragmentActivity();
            if (activity != null) activity.onCameraQuickSettingsClick();
        });
        isothermButton.setOnClickListener(v -> {
            final WithCameraControlFragmentActivity activity = getWithCameraControlFragmentActivity();
            if (activity != null) activity.onIsothermSettingsClick();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraService != null) {
            // The subscription lives only between onResume and onPause. Changes made while paused
            // are picked up by the direct call on the next resume.
            mainCameraSubscription = cameraService.getMainCameraChangedEvent().subscribe2(this::onMainCameraChanged);
            onMainCameraChanged(cameraService.getMainCamera());
        } else {
            onMainCameraChanged(null);
        }
    }

    @Override
    public void onPause() {
        if (mainCameraSubscription != null) {
            mainCameraSubscription.unsubscribe();
            mainCameraSubscription = null;
        }
        super.onPause();
    }

    private void onMainCameraChanged(Camera camera) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // A camera counts as thermal if it is thermal itself or carries a thermal lens; no camera
        // hides the button. The value is computed before posting, so the posted lambda uses a
        // fixed value.
        final boolean thermal = camera != null && (camera.isThermal() || camera.getThermalLens() != null);
        // Posted to the UI thread because this also runs as the main-camera event handler.
        activity.runOnUiThread(() -> {
            if (isothermButton != null) {
                isothermButton.setVisibility(thermal ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Returns null when the fragment is detached, or when the activity does not implement the
     * interface, after reporting it through AppUtils.activityMustImplement. The click is then
     * skipped.
     */
    private WithCameraControlFragmentActivity getWithCameraControlFragmentActivity() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return null;
        if (!(activity instanceof WithCameraControlFragmentActivity)) {
            AppUtils.activityMustImplement(activity.getClass(), WithCameraControlFragmentActivity.class);
            return null;
        }
        return (WithCameraControlFragmentActivity) activity;
    }
}
