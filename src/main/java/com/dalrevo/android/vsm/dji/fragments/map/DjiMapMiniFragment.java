/*
 * Shows the small map preview. A map tap or a marker tap asks the host activity to switch to the
 * full-screen map, and a long press calls goToMyLocation. When the fragment resumes, and again
 * when the local main-service-bound broadcast arrives, it fetches the vehicle model container and
 * mission proxy from the host activity's main service and calls onServiceConnectionChanged. The
 * receiver is registered only between onResume and onPause.
 */
package com.dalrevo.android.vsm.dji.fragments.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.BaseMapMiniFragment;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.shared.widget.WithWidgetModelActivity;
import com.dalrevo.android.vsm.activities.base.WithVsmAppMainServiceActivity;
import com.dalrevo.android.vsm.services.VsmAppMainService;

public class DjiMapMiniFragment extends BaseMapMiniFragment {

    public DjiMapMiniFragment() {
    }

    private static final IntentFilter LOCAL_EVENT_FILTER = new IntentFilter();

    static {
        LOCAL_EVENT_FILTER.addAction("com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND");
    }

    private final BroadcastReceiver localEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped; onResume
            // re-runs the check, so a missed bind is still picked up.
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
                    // Only the bound action is expected; any other action reaching this receiver
                    // throws.
                    throw new RuntimeException("Unhandled switch for " + action);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A plain map tap and a marker tap both lead to the same swap request.
        mMapFragment.setOnMapClickListener(l -> onSwapToFullscreenClick());
        mMapFragment.setOnMarkerClickListener(markerInfo -> {
            onSwapToFullscreenClick();
            return false;
        });
        mMapFragment.setOnMapLongClickListener(l -> goToMyLocation());
    }

    /**
     * Does nothing when the fragment is detached or the host activity lacks
     * WithWidgetModelActivity.
     */
    private void onSwapToFullscreenClick() {
        WithWidgetModelActivity activity = getWithWidgetModelActivity();
        if (activity == null) {
            return;
        }

        activity.onMiniWidgetClick();
    }

    /**
     * Returns null when the fragment is detached. When the host does not implement the interface,
     * it reports this through AppUtils.activityMustImplement and also returns null, so callers
     * must handle null.
     */
    protected WithWidgetModelActivity getWithWidgetModelActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        if (!(activity instanceof WithWidgetModelActivity)) {
            AppUtils.activityMustImplement(activity.getClass(), WithWidgetModelActivity.class);
            return null;
        }

        return (WithWidgetModelActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up a service that bound before the receiver was registered.
        checkForServiceConnection();

        mBroadcastManager.registerReceiver(localEventReceiver, LOCAL_EVENT_FILTER);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no check runs after the fragment stops being
        // resumed.
        mBroadcastManager.unregisterReceiver(localEventReceiver);
        super.onPause();
    }

    @Override
    protected boolean isMissionDraggable() {
        return false;
    }

    /**
     * Does work only while the model container or the mission proxy is missing; once both are set,
     * repeated bound events do nothing.
     */
    private void checkForServiceConnection() {
        // not connected
        if (mModelContainer == null || mMissionProxy == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The host activity must implement WithVsmAppMainServiceActivity, otherwise this cast
            // throws ClassCastException.
            WithVsmAppMainServiceActivity appMainServiceActivity = (WithVsmAppMainServiceActivity) activity;
            //noinspection unchecked
            VsmAppMainService vsmAppMainService = (VsmAppMainService) appMainServiceActivity.getAppService();
            // Not bound yet; the bound broadcast triggers another attempt.
            if (vsmAppMainService == null) {
                return;
            }
            mModelContainer = vsmAppMainService.getVehicleModelContainer();
            mMissionProxy = vsmAppMainService.getMissionProxy();
            onServiceConnectionChanged();
        }
    }
}
