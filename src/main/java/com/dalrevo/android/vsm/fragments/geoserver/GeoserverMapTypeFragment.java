/*
 * Lists the overlay sources that GeoserverInteractionService offers, and lets the user pick one.
 * The fragment binds to the service in onStart and unbinds in onStop. When the connection arrives,
 * it registers itself as the service's overlay listener, passes on the activity's connection info
 * if the activity has it, and fills the adapter. Later updates come through
 * onNewOverlayInformation. A row click sends the chosen source to the host activity and then asks
 * the activity to hide its popup.
 */
package com.dalrevo.android.vsm.fragments.geoserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.maps.providers.geoserver.OverlaySourceDao;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.shared.ui.AppPopupListener;
import com.dalrevo.android.vsm.R;

import java.util.ArrayList;
import java.util.List;

public class GeoserverMapTypeFragment extends Fragment implements GeoserverInteractionService.GeoserverOverlayListInformationListener {
    /**
     * The host activity must implement this to receive the selected overlay source.
     */
    public interface WithGeoserverMapTypeFragmentActivity {
        void setGeoserverMapType(OverlaySourceDao overlaySource);
    }

    private MapTypeRecyclerAdapter adapter;
    private GeoserverInteractionService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GeoserverInteractionService.LocalBinder binder = (GeoserverInteractionService.LocalBinder) service;
            mService = binder.getService();
            // From here on the service can push list updates through onNewOverlayInformation.
            mService.setOverlayListener(GeoserverMapTypeFragment.this);

            FragmentActivity activity = getActivity();
            // Connection info is optional; activities without the provider interface are bound
            // without it.
            if (activity instanceof MapProviderPreferenceActivity.ConnectionInfoProvider) {
                mService.setConnectionInfoProvider((MapProviderPreferenceActivity.ConnectionInfoProvider) activity);
            }

            // Marks the binding as live so that doUnbind will release it.
            mBound = true;

            // Fills the list right away instead of waiting for the service's first update.
            setOverlaysData();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only clears the flag; mService keeps the old reference.
            mBound = false;
        }
    };
    private boolean mBound = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geoserver_map_type, container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.map_type_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created in onViewCreated, which runs before onStart, so it exists before
        // doBind can lead to setOverlaysData.
        recyclerView.setAdapter(adapter = new MapTypeRecyclerAdapter());

        adapter.setListener(overlaySource -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            if (!(activity instanceof WithGeoserverMapTypeFragmentActivity)) {
                // A host without the interface is reported through AppUtils, and the click stops
                // there.
                AppUtils.activityMustImplement(activity.getClass(), WithGeoserverMapTypeFragmentActivity.class);
                return;
            }

            ((WithGeoserverMapTypeFragmentActivity) activity).setGeoserverMapType(overlaySource);

            // The popup is hidden only after the selection has been delivered.
            if (activity instanceof AppPopupListener) {
                ((AppPopupListener)activity).hidePopup();
            } else {
                AppUtils.activityMustImplement(activity.getClass(), AppPopupListener.class);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        doBind();
    }

    @Override
    public void onStop() {
        super.onStop();

        doUnbind();
    }

    private void doBind() {
        Intent intent = new Intent(getActivity(), GeoserverInteractionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
        // mConnection.
        requireActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        // Unbinds only while connected, so a stop before the connection completes, or after a
        // disconnect, skips unbindService.
        if (mBound) {
            requireActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    private void setOverlaysData() {
        // The list stays empty while no service is held, so the adapter shows no rows.
        List<OverlaySourceDao> overlays = new ArrayList<>();

        if (mService != null) {
            overlays = mService.getAvailableOverlaySources();
        }

        setOverlaysData(overlays);
    }

    private void setOverlaysData(List<OverlaySourceDao> overlays) {
        adapter.setOverlays(overlays);

        if (mService != null) {
            // The service picks the index to highlight within the list just shown.
            adapter.setActivatedIndex(mService.getCurrentSourceIndex(overlays));
        }
    }

    @Override
    public void onNewOverlayInformation(List<OverlaySourceDao> overlays) {
        // The service calls this when its overlay list changes.
        setOverlaysData(overlays);
    }
}
