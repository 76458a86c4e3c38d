/*
 * Shows one text built from the vehicle model. It is refreshed on resume, on drone connection
 * changes and, while resumed, on each broadcast that matches EVENT_FILTER. The receiver is
 * registered through the base class's broadcast manager in onResume and unregistered in onPause,
 * so broadcast updates stop while the fragment is paused. The close button asks the host activity
 * to remove the fragment.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;
import com.dalrevo.android.vsm.services.VsmAppMainService;

/**
 * Debug window (shown when the debug window setting is on): the connected vehicle's type,
 * state and position, refreshed with every position update. Its close button asks the host to
 * remove it.
 */
public class DebugFragment extends WithVsmAppMainServiceFragment<VsmAppMainService> {

    public interface WithDebugFragmentActivity {
        void removeDebugFragmentIfNeeded();
    }

    /**
     * Shared by all instances; the static block fills it once with the two vehicle event actions
     * the receiver reacts to.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
    }

    private TextView debugText;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast rebuilds the whole text without reading the intent, so both
            // actions are handled alike.
            runOnUiThread(DebugFragment.this::updateDebugText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debugText = view.findViewById(R.id.debug_text);
        view.findViewById(R.id.debug_close_button).setOnClickListener(v -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            if (!(activity instanceof WithDebugFragmentActivity)) {
                AppUtils.activityMustImplement(activity.getClass(), WithDebugFragmentActivity.class);
                return;
            }
            ((WithDebugFragmentActivity) activity).removeDebugFragmentIfNeeded();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. The immediate refresh covers changes missed while
        // the fragment was paused.
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
        updateDebugText();
    }

    @Override
    public void onPause() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onDroneConnectionChanged() {
        runOnUiThread(this::updateDebugText);
    }

    private void updateDebugText() {
        // Guards a refresh that arrives before the view is created.
        if (debugText == null) return;
        final VehicleModel vehicle = getVehicleModel();
        // Without a connected vehicle, only the no-vehicle message is shown.
        if (vehicle == null) {
            debugText.setText(R.string.debug_no_vehicle);
            return;
        }
        final LatLongAlt position = vehicle.position.asLatLonAlt();
        // The format arguments are, in order: the type name, the armed, flying and simulator
        // flags, latitude and longitude from the LatLongAlt, and altitude read directly from
        // vehicle.position.
        debugText.setText(getString(R.string.debug_vehicle_format,
                vehicle.droneInfo.vehicleType.name(),
                vehicle.vehicleState.isArmed,
                vehicle.vehicleState.isFlying,
                vehicle.vehicleState.isSimulatorMode,
                position.getLatitude(),
                position.getLongitude(),
                vehicle.position.getAltitude()));
    }
}
