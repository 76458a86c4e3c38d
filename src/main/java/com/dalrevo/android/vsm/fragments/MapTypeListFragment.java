/*
 * A base fragment that each map provider subclasses. The subclass supplies its host interface
 * class, its enum constants, a lookup of the stored type and a setter that hands a type to the
 * host. onViewCreated inflates one row per constant, labels it through getTypeName and activates
 * the stored type's row. A tap checks the host, hands the type over, then asks the host to hide
 * the popup. Labels are chosen by constant name, so any constant with another name throws while
 * the rows are built.
 */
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

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.shared.ui.AppPopupListener;
import com.dalrevo.android.vsm.R;

/**
 * Lists a map provider's map types (an enum whose constants are named MAP_TYPE_SATELLITE,
 * MAP_TYPE_NORMAL, MAP_TYPE_HYBRID and MAP_TYPE_TERRAIN), marks the stored one and passes the tapped
 * one to the host activity, which must implement the provider's host interface and AppPopupListener.
 */
public abstract class MapTypeListFragment<T extends Enum<T>> extends Fragment {
    /**
     * Checked with isInstance before setHostMapType runs, so the subclass's cast only ever sees a
     * matching host.
     */
    private final Class<?> hostInterface;
    /**
     * Rows appear in the order of this array.
     */
    private final T[] types;

    protected MapTypeListFragment(Class<?> hostInterface, T[] types) {
        this.hostInterface = hostInterface;
        this.types = types;
    }

    /**
     * The map type stored in the provider's preferences.
     */
    protected abstract T getStoredMapType();

    /**
     * Hands the tapped type to the host, which implements the host interface.
     */
    protected abstract void setHostMapType(FragmentActivity host, T type);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout rows = view.findViewById(R.id.map_type_rows);
        // Read once when the view is built; the activated row does not follow preference changes
        // made while the popup is shown.
        final T current = getStoredMapType();
        for (T type : types) {
            final View row = getLayoutInflater().inflate(R.layout.recycler_row_map_type_list, rows, false);
            ((TextView) row.findViewById(R.id.label)).setText(getTypeName(type));
            // Enum constants are compared by identity, so only the stored type's row is activated.
            row.setActivated(type == current);
            // Each lambda captures its own loop constant, so each row reports its own type.
            row.setOnClickListener(v -> onMapTypeClick(type));
            rows.addView(row);
        }
    }

    private void onMapTypeClick(T type) {
        final FragmentActivity activity = getActivity();
        // A tap after the fragment is detached does nothing.
        if (activity == null) {
            return;
        }
        if (!hostInterface.isInstance(activity)) {
            // The mismatch is reported through AppUtils, and the type is not applied.
            AppUtils.activityMustImplement(activity.getClass(), hostInterface);
            return;
        }
        setHostMapType(activity, type);

        // Hiding comes after the type is set, so a host without AppPopupListener still receives
        // the type.
        if (activity instanceof AppPopupListener) {
            ((AppPopupListener) activity).hidePopup();
        } else {
            AppUtils.activityMustImplement(activity.getClass(), AppPopupListener.class);
        }
    }

    private static int getTypeName(Enum<?> type) {
        // Matching by name lets enums from different providers share these labels.
        switch (type.name()) {
            case "MAP_TYPE_SATELLITE":
                return R.string.maps_type_satellite;
            case "MAP_TYPE_NORMAL":
                return R.string.maps_type_normal;
            case "MAP_TYPE_HYBRID":
                return R.string.maps_type_hybrid;
            case "MAP_TYPE_TERRAIN":
                return R.string.maps_type_terrain;
            default:
                throw new RuntimeException("Unhandled switch " + type);
        }
    }
}
