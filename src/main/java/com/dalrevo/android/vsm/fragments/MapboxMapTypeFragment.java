package com.dalrevo.android.vsm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.providers.mapbox.MapboxPrefs;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.shared.ui.AppPopupListener;
import com.dalrevo.android.vsm.R;

/**
 * Lists the Mapbox map types, marks the stored one and passes the tapped one to the host
 * activity. The host must implement WithMapboxMapTypeFragmentActivity and AppPopupListener.
 */
public class MapboxMapTypeFragment extends Fragment {
    public interface WithMapboxMapTypeFragmentActivity {
        void setMapboxMapType(MapboxPrefs.MapboxMapType type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout rows = view.findViewById(R.id.map_type_rows);
        final MapboxPrefs.MapboxMapType current = new MapboxPrefs(requireContext()).getMapType();
        for (MapboxPrefs.MapboxMapType type : MapboxPrefs.MapboxMapType.values()) {
            final View row = getLayoutInflater().inflate(R.layout.recycler_row_map_type_list, rows, false);
            ((TextView) row.findViewById(R.id.label)).setText(getTypeName(type));
            row.setActivated(type == current);
            row.setOnClickListener(v -> onMapTypeClick(type));
            rows.addView(row);
        }
    }

    private void onMapTypeClick(MapboxPrefs.MapboxMapType type) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof WithMapboxMapTypeFragmentActivity)) {
            AppUtils.activityMustImplement(activity.getClass(), WithMapboxMapTypeFragmentActivity.class);
            return;
        }
        ((WithMapboxMapTypeFragmentActivity) activity).setMapboxMapType(type);

        if (activity instanceof AppPopupListener) {
            ((AppPopupListener) activity).hidePopup();
        } else {
            AppUtils.activityMustImplement(activity.getClass(), AppPopupListener.class);
        }
    }

    private static int getTypeName(MapboxPrefs.MapboxMapType type) {
        switch (type) {
            case MAP_TYPE_SATELLITE:
                return R.string.maps_type_satellite;
            case MAP_TYPE_NORMAL:
                return R.string.maps_type_normal;
            case MAP_TYPE_HYBRID:
                return R.string.maps_type_hybrid;
            case MAP_TYPE_TERRAIN:
                return R.string.maps_type_terrain;
            default:
                throw new RuntimeException("Unhandled switch " + type);
        }
    }
}
