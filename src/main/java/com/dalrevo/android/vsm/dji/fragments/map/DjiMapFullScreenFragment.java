/*
 * Shows the full-screen map with map taps turned into no-ops and isMissionDraggable answering
 * false. It fetches the vehicle model container and mission proxy from the host activity's main
 * service once that service exists, then calls onServiceConnectionChanged so the base map fragment
 * can use them. The service may bind after this fragment resumes, so it checks at resume and also
 * listens for the local main-service-bound broadcast while resumed.
 */
package com.dalrevo.android.vsm.dji.fragments.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevo.android.maps.BaseMapFullScreenFragment;
import com.dalrevo.android.maps.providers.ProviderMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.vsm.activities.base.WithVsmAppMainServiceActivity;
import com.dalrevo.android.vsm.services.VsmAppMainService;

public class DjiMapFullScreenFragment extends BaseMapFullScreenFragment {

    public DjiMapFullScreenFragment() {

    }

    private static final IntentFilter LOCAL_EVENT_FILTER = new IntentFilter();

    static {
        LOCAL_EVENT_FILTER.addAction("com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND");
    }

    private final BroadcastReceiver localEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped; onResume
            // checks the connection again, so none is lost.
            if (!isResumed()) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND":
                    checkForServiceConnection();
                    break;
                default:
                    // Any action other than the bound event throws, so an action added to the
                    // filter needs a matching case here.
                    throw new RuntimeException("Unhandled switch " + action);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Map clicks are ignored
        mMapFragment.setOnMapClickListener(new ProviderMapFragment.OnMapClickListener() {
            @Override
            public void onMapClick(LatLong latLong) {
            }
        });

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where the service bound before the receiver was registered and its
        // broadcast was missed.
        checkForServiceConnection();

        mBroadcastManager.registerReceiver(localEventReceiver, LOCAL_EVENT_FILTER);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no bound event can start a check once the fragment
        // leaves the resumed state.
        mBroadcastManager.unregisterReceiver(localEventReceiver);
        super.onPause();
    }

    @Override
    public boolean isMissionDraggable() {
        return false;
    }

    /**
     * Does work only while either field is still null; once both are set, later bound events do
     * nothing.
     */
    private void checkForServiceConnection() {
        // not connected
        if (mModelContainer == null || mMissionProxy == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The host activity must implement WithVsmAppMainServiceActivity, otherwise this cast
            // throws ClassCastException.
            WithVsmAppMainServiceActivity appMainServiceActivity = (WithVsmAppMainServiceActivity) activity;
            //noinspection unchecked
            VsmAppMainService vsmAppMainService = (VsmAppMainService) appMainServiceActivity.getAppService();
            // A null service means it is not bound yet, and the next bound broadcast retries.
            if (vsmAppMainService == null) {
                return;
            }
            mModelContainer = vsmAppMainService.getVehicleModelContainer();
            mMissionProxy = vsmAppMainService.getMissionProxy();
            onServiceConnectionChanged();
        }
    }
}
