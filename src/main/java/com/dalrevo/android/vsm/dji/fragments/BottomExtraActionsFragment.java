/*
 * Shows a "more" button that opens and closes a popup of action buttons. Every action except the
 * map lock closes the popup first, then hands the request to the host activity through
 * WithBottomExtraActionsFragmentActivity, or through WithPayloadControlActivity for payloads.
 * Popup visibility is the only open/closed state: haveClosableInside reads it, and onPopupShown
 * and onPopUpClosed report it to the host. The ActiveTrack button's visibility and label are
 * recomputed from the vehicle type and the host's tracking state on resume, on drone connection
 * changes, when the popup opens and when the host reports tracking start or stop. The map lock
 * flag lives only in this fragment and is pushed to the host on every toggle.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.fragments.payload.WithPayloadControlActivity;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

/**
 * The "more" menu at the bottom of the main screen: settings, ActiveTrack start/stop, the DJI
 * status panel, the payload list, locking the map position and moving the map to the home
 * point. While the menu is open the host lets a tap outside close it.
 */
public class BottomExtraActionsFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> {

    /**
     * These are callbacks the host activity must provide. getHost looks the activity up as this
     * type on every use rather than caching it.
     */
    public interface WithBottomExtraActionsFragmentActivity {
        void startSettingsActivity();

        void onPopupShown();

        void onPopUpClosed();

        void showStatuses();

        void stopActiveTrack();

        boolean isActiveTrackActivated();

        void setListenerAndActivateFor(ActiveTrackFragment.ActiveTrackStateListener listener, VehicleType selectedVehicleType);

        void lockMapPosition(boolean locked);

        void goToLocation(LatLong latLong);
    }

    private View popup;
    private Button activeTrackButton;
    private Button lockMapButton;
    /**
     * Only the lock button changes this flag. It starts false for a new fragment instance and
     * keeps its value if just the view is recreated.
     */
    private boolean mapLocked = false;

    /**
     * Handed to the host when tracking is activated, so the button label follows the host's start
     * and stop reports.
     */
    private final ActiveTrackFragment.ActiveTrackStateListener activeTrackStateListener = new ActiveTrackFragment.ActiveTrackStateListener() {
        @Override
        public void activated() {
            runOnUiThread(BottomExtraActionsFragment.this::updateActiveTrackButton);
        }

        @Override
        public void stopped() {
            runOnUiThread(BottomExtraActionsFragment.this::updateActiveTrackButton);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_extra_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popup = view.findViewById(R.id.bottom_extra_actions_popup);
        activeTrackButton = view.findViewById(R.id.bottom_extra_actions_active_track);
        lockMapButton = view.findViewById(R.id.bottom_extra_actions_lock_map);

        // The same button opens and closes the popup, depending on whether the popup is visible
        // now.
        view.findViewById(R.id.bottom_extra_actions_more).setOnClickListener(v -> {
            if (haveClosableInside()) {
                closePopup();
            } else {
                showPopup();
            }
        });
        view.findViewById(R.id.bottom_extra_actions_settings).setOnClickListener(v -> {
            closePopup();
            final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
            if (activity != null) activity.startSettingsActivity();
        });
        view.findViewById(R.id.bottom_extra_actions_statuses).setOnClickListener(v -> {
            closePopup();
            final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
            if (activity != null) activity.showStatuses();
        });
        view.findViewById(R.id.bottom_extra_actions_payloads).setOnClickListener(v -> {
            closePopup();
            final WithPayloadControlActivity activity = getHost(WithPayloadControlActivity.class);
            if (activity != null) activity.onPayloadClick();
        });
        view.findViewById(R.id.bottom_extra_actions_go_home_point).setOnClickListener(v -> {
            closePopup();
            goToHomePoint();
        });
        activeTrackButton.setOnClickListener(v -> {
            closePopup();
            toggleActiveTrack();
        });
        // Unlike the other actions, this one leaves the popup open. It flips the flag, tells the
        // host and then relabels the button.
        lockMapButton.setOnClickListener(v -> {
            mapLocked = !mapLocked;
            final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
            if (activity != null) activity.lockMapPosition(mapLocked);
            updateLockMapButton();
        });
        // Sets the initial label from mapLocked.
        updateLockMapButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking state may have changed while the fragment was paused, so the button is
        // refreshed here.
        updateActiveTrackButton();
    }

    @Override
    protected void onDroneConnectionChanged() {
        // The vehicle type decides whether ActiveTrack is offered, so a connection change
        // recomputes the button.
        runOnUiThread(this::updateActiveTrackButton);
    }

    /**
     * True only after onViewCreated and while the popup is visible.
     */
    public boolean haveClosableInside() {
        return popup != null && popup.getVisibility() == View.VISIBLE;
    }

    public void consumeBackPress() {
        closePopup();
    }

    /**
     * Does nothing when the popup is already closed, so the host gets onPopUpClosed once per
     * opening however often this is called.
     */
    public void closePopup() {
        if (!haveClosableInside()) return;
        popup.setVisibility(View.GONE);
        final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
        if (activity != null) activity.onPopUpClosed();
    }

    private void showPopup() {
        if (popup == null) return;
        // Refreshed before showing, so the menu reflects the current vehicle and tracking state.
        updateActiveTrackButton();
        popup.setVisibility(View.VISIBLE);
        final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
        if (activity != null) activity.onPopupShown();
    }

    private void toggleActiveTrack() {
        final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
        if (activity == null) return;
        // The host is asked for the current tracking state, so this fragment keeps no tracking
        // flag of its own.
        if (activity.isActiveTrackActivated()) {
            activity.stopActiveTrack();
        } else {
            final VehicleModel vehicle = getVehicleModel();
            // Without a connected vehicle there is no type to activate for, so nothing happens and
            // the button is not refreshed.
            if (vehicle == null) return;
            activity.setListenerAndActivateFor(activeTrackStateListener, vehicle.droneInfo.vehicleType);
        }
        updateActiveTrackButton();
    }

    private void goToHomePoint() {
        final VehicleModel vehicle = getVehicleModel();
        // A missing vehicle or an invalid home point makes the tap do nothing. Otherwise only
        // latitude and longitude are passed to the host.
        if (vehicle == null || !vehicle.home.isValid()) return;
        final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
        if (activity != null) activity.goToLocation(new LatLong(vehicle.home.latitude, vehicle.home.longitude));
    }

    /**
     * ActiveTrack is offered only for the aircraft types it supports.
     */
    private void updateActiveTrackButton() {
        // Guards calls that arrive before onViewCreated has found the button.
        if (activeTrackButton == null) return;
        final VehicleModel vehicle = getVehicleModel();
        // Example: with no vehicle, or with a vehicle of an unsupported type, the button is
        // hidden; the label is still set, so it is right once the button is shown.
        final boolean supported = vehicle != null && ActiveTrackFragment.isSupported(vehicle.droneInfo.vehicleType);
        activeTrackButton.setVisibility(supported ? View.VISIBLE : View.GONE);
        final WithBottomExtraActionsFragmentActivity activity = getHost(WithBottomExtraActionsFragmentActivity.class);
        // The label reads "stop" while the host reports tracking active; with no usable host it
        // shows the start label.
        final boolean active = activity != null && activity.isActiveTrackActivated();
        activeTrackButton.setText(active ? R.string.bottom_extra_actions_active_track_stop : R.string.bottom_extra_actions_active_track);
    }

    private void updateLockMapButton() {
        lockMapButton.setText(mapLocked ? R.string.bottom_extra_actions_unlock_map : R.string.bottom_extra_actions_lock_map);
    }

    /**
     * Returns the activity as the requested interface. If the activity does not implement it,
     * AppUtils.activityMustImplement is called and, if that returns, the result is null, which
     * every caller checks.
     */
    private <T> T getHost(Class<T> clazz) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return null;
        if (!clazz.isInstance(activity)) {
            AppUtils.activityMustImplement(activity.getClass(), clazz);
            return null;
        }
        return clazz.cast(activity);
    }
}
